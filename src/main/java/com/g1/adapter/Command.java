package com.g1.adapter;

/**
 * A command for the engine: one or more lines of text.
 */
public class Command {

	Command(String text) {
		m_text = text;
	}

	public String toString() {
		return m_text;
	}

	private final String m_text;
}
