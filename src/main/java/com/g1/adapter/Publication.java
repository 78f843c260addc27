package com.g1.adapter;

import java.io.File;
import java.io.IOException;

/**
 * A publication that an engine composes documents with.
 */
public interface Publication {

	String getName();

	int getWeight();

	/**
	 * Starts the engine with this publication.
	 */
	void startOn(Engine engine) throws IOException;

	/**
	 * @return whether the publication changed since it was last started
	 */
	boolean checkWhetherModified();

	PublicationContext createContextFor(String identifier);

	/**
	 * Receives the outputs of a run, each with its id.
	 */
	public interface ResultsHandler {
		void print(String id, File file);

		void journal(String id, File file);

		void dij(String id, File file);
	}
}
