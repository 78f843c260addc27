package com.g1.adapter.publication.overrides;

import java.io.File;

/**
 * A file that a run uses in place of its own, removed with the run.
 */
public abstract class AbstractOverride {

	protected AbstractOverride(File file) {
		m_file = file;
	}

	public File getFile() {
		return m_file;
	}

	public void discard() {
		m_file.delete();
	}

	public static String removePunctuation(String text) {
		return text.replaceAll("\\p{Punct}", "");
	}

	private final File m_file;
}
