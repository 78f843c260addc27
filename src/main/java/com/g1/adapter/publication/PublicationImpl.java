/*
 * Binds a named, weighted publication file to an engine. startOn records the file's modification
 * time and then starts the engine with the file. checkWhetherModified compares the current time
 * with that record. createContextFor makes a per-request run context in the spool directory.
 */
package com.g1.adapter.publication;

import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.publication.context.PublicationContextImpl;

import java.io.File;
import java.io.IOException;

/**
 * A publication kept in a file; its runs keep their files in the spool directory.
 */
public class PublicationImpl implements Publication {

	public PublicationImpl(String name, int weight, File file, File spoolDirectory) {
		m_name = name;
		m_weight = weight;
		m_file = file;
		m_spoolDirectory = spoolDirectory;
	}

	public String getName() {
		return m_name;
	}

	public int getWeight() {
		return m_weight;
	}

	public void startOn(Engine engine) throws IOException {
		// The time is read before the start, so a change to the file made during start counts as a
		// modification.
		m_startedVersion = m_file.lastModified();
		engine.start(this, m_file);
	}

	/**
	 * Before any startOn the recorded value is 0, so an existing file reports modified; a missing
	 * file has lastModified 0 and then reports unmodified.
	 */
	public boolean checkWhetherModified() {
		return m_file.lastModified() != m_startedVersion;
	}

	public PublicationContext createContextFor(String identifier) {
		return new PublicationContextImpl(identifier, m_name, m_spoolDirectory);
	}

	public String toString() {
		return "Publication[" + m_name + "]";
	}

	private final String m_name;
	private final int m_weight;
	private final File m_file;
	private final File m_spoolDirectory;
	private long m_startedVersion;
}
