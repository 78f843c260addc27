/*
 * Holds the three definition collections that a definition XML file fills through its property
 * setters. Each starts as an empty ArrayList, so a file that sets only some properties leaves the
 * others empty rather than null.
 */
package com.g1.adapter.publication.definition;

import com.g1.adapter.DynamicDefinition;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The bean that a definition XML file holds.
 */
public class DynamicDefinitionImpl implements DynamicDefinition {

	public Collection getPublicationDefinitions() {
		return m_publicationDefinitions;
	}

	/**
	 * The given collection is kept as is, not copied, so later changes the caller makes to it show
	 * here.
	 */
	public void setPublicationDefinitions(Collection definitions) {
		m_publicationDefinitions = definitions;
	}

	public Collection getOutputHipDefinitions() {
		return m_outputHipDefinitions;
	}

	public void setOutputHipDefinitions(Collection definitions) {
		m_outputHipDefinitions = definitions;
	}

	public Collection getOutputDefinitions() {
		return m_outputDefinitions;
	}

	public void setOutputDefinitions(Collection definitions) {
		m_outputDefinitions = definitions;
	}

	private Collection m_publicationDefinitions = new ArrayList();
	private Collection m_outputHipDefinitions = new ArrayList();
	private Collection m_outputDefinitions = new ArrayList();
}
