package com.g1.adapter.publication.definition;

/**
 * A journal (type JOURNAL) or DIJ (type DIJ) output of a dynamic run, by name.
 */
public class OutputDefinition {

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}

	private String m_name;
	private String m_type;
}
