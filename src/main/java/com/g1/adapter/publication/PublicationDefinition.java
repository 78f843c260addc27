package com.g1.adapter.publication;

/**
 * A publication file that a dynamic run composes with.
 */
public class PublicationDefinition {

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}

	/**
	 * A definition read from XML is already the one that runs.
	 */
	public PublicationDefinition getRuntimeDefinition(String path) {
		return this;
	}

	private String m_path;
}
