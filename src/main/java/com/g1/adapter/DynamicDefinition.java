package com.g1.adapter;

import java.util.Collection;

/**
 * What a dynamic run composes with and what it writes.
 */
public interface DynamicDefinition {

	/**
	 * @return the publication definitions to compose with
	 */
	Collection getPublicationDefinitions();

	/**
	 * @return the print output definitions
	 */
	Collection getOutputHipDefinitions();

	/**
	 * @return the journal and DIJ output definitions
	 */
	Collection getOutputDefinitions();
}
