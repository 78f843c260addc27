package com.g1.adapter;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import java.io.File;
import java.io.IOException;

/**
 * The composition engine program that runs publications, with the connection that carries its
 * jobs.
 */
public interface Engine {

	/**
	 * Starts the engine program with a publication; the handler is told when it is ready.
	 */
	void start(Publication publication, File publicationFile) throws IOException;

	boolean isRunning();

	Publication getCurrentPublication();

	/**
	 * Ends the engine program; the handler is told when it has halted.
	 */
	void stop();

	/**
	 * Writes a job on the connection, opening it if it is closed.
	 */
	void send(Command command) throws IOException;

	/**
	 * Closes the connection; the engine program keeps running.
	 */
	void close() throws IOException;

	CommandFactory getCommandFactory();

	File getSpoolDirectory();

	void setEventHandler(EventHandler handler);

	void removeEventHandler(EventHandler handler);

	/**
	 * Receives the engine's events for one request, and is set up for it beforehand.
	 */
	public interface EventHandler {
		void message(Engine engine, EngineMessage message);

		void halted(Engine engine);

		void ready(Engine engine, Publication publication);

		void setContext(PublicationContext context);

		void setLatch(Sync latch);

		void setPublication(Publication publication);

		void setIdentifier(String identifier);

		void setEngine(Engine engine);

		boolean thrownException();

		Request.RequestException getException();
	}
}
