/*
 * Sets up a real engine run for each test: before the test body, two publication templates go into
 * a JUnit temporary folder, next to an empty spool folder. context(...) then builds an EngineImpl
 * for a given command and a factory over those publications. After the test, the engine is
 * stopped. results(...) turns a response's data into an ordered map whose toString can be compared
 * as one string.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Engine;
import com.g1.adapter.PublicationFactory;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractResponse;
import com.g1.adapter.engine.gen.EngineImpl;
import com.g1.adapter.publication.PublicationFactoryImpl;
import com.g1.adapter.publication.PublicationImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the adapter hands a request: an engine and a factory of two publications, Invoice and
 * Statement, whose runs keep their files in one spool directory.
 */
public abstract class EngineTestSupport {

	/**
	 * Runs stubs/StandInEngine.java with the java launcher of the JVM running the tests, so the
	 * relative path only resolves when the working directory is the project root.
	 */
	protected static final String[] STAND_IN = {System.getProperty("java.home") + "/bin/java", "stubs/StandInEngine.java"};

	/**
	 * JUnit 4 needs a public rule field; the folder is new for each test and deleted afterwards.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	protected File m_spool;
	protected File m_invoice;
	protected EngineImpl m_engine;
	/**
	 * JUnit makes a new instance per test, so this set starts empty each time.
	 */
	private final Set m_publications = new HashSet();

	@Before
	public void createPublications() throws IOException {
		m_spool = m_folder.newFolder("spool");
		// The engine program fills {1} and {2} with a record's first and second comma-separated
		// fields: "Ann,12.50" becomes "Invoice for Ann: 12.50 EUR".
		m_invoice = write("Invoice.pub", "Invoice for {1}: {2} EUR\n");
		m_publications.add(new PublicationImpl("Invoice", 10, m_invoice, m_spool));
		m_publications.add(new PublicationImpl("Statement", 5, write("Statement.pub", "Statement for {1}\n"), m_spool));
	}

	@After
	public void stopEngine() {
		// Null when a test never called context(...).
		if (m_engine != null) {
			m_engine.stop();
		}
	}

	/**
	 * @param command the command that starts the engine program
	 */
	protected Request.RequestContext context(String... command) {
		// Each call replaces the engine, so only the last one is stopped.
		m_engine = new EngineImpl(command, m_spool);
		final PublicationFactory factory = new PublicationFactoryImpl(m_publications);
		return new Request.RequestContext() {
			public PublicationFactory getPublicationFactory() {
				return factory;
			}

			public Engine getEngine() {
				// Reads the field at call time, so a later context(...) call changes the engine an
				// earlier context returns.
				return m_engine;
			}
		};
	}

	protected File write(String name, String text) throws IOException {
		// Written to the folder root, not the spool, so spool-emptiness checks see only run files.
		File file = new File(m_folder.getRoot(), name);
		Files.write(file.toPath(), bytes(text));
		return file;
	}

	protected static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return "TYPE id" of each result, in order, mapped to its status and text
	 */
	static Map<String, String> results(Response response) {
		// Keeps the order in which extractData reports results; a repeated type and id overwrites
		// the value but keeps its first place.
		final Map<String, String> results = new LinkedHashMap<String, String>();
		((AbstractResponse) response).extractData(new AbstractResponse.DataSinkHandler() {
			public void print(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				add("PRINT", status, id, data);
			}

			public void journal(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				add("JOURNAL", status, id, data);
			}

			public void dij(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				add("DIJ", status, id, data);
			}

			private void add(String type, AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				// Null data is concatenated as "null", so an empty journal gives "JOURNAL Invoice"
				// -> "EMPTY null".
				results.put(type + " " + id, status.getName() + " " + (data == null ? null : new String(data, StandardCharsets.UTF_8)));
			}
		});
		return results;
	}
}
