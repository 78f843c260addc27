package com.g1.adapter.publication.definition;

import com.g1.adapter.publication.PublicationDefinition;

/**
 * A print output of a dynamic run, by name.
 */
public class HipDefinition extends PublicationDefinition {

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	private String m_name;
}
