/*
 * The caller's part, run against the stand-in engine program in stubs/ (see README.md): runs
 * publications, reads the responses, and prints the routing properties and an IAmHere message.
 */
import com.g1.adapter.Engine;
import com.g1.adapter.PublicationFactory;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractResponse;
import com.g1.adapter.communications.composition.DynamicRunPublicationRequestImpl;
import com.g1.adapter.communications.composition.RunPublicationRequestImpl;
import com.g1.adapter.communications.dispatcher.IAmHereImpl;
import com.g1.adapter.engine.gen.EngineImpl;
import com.g1.adapter.publication.PublicationFactoryImpl;
import com.g1.adapter.publication.PublicationImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds one engine, two publications and a request context, runs three plain requests and one
 * dynamic request through show, then prints the routing properties and an IAmHere message before
 * stopping the engine.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Each run keeps its input and output files in this directory; deleteOnExit removes a
		// directory only if it is empty when the JVM exits.
		File spool = Files.createTempDirectory("spool").toFile();
		spool.deleteOnExit();
		// The engine program is this JVM's java launcher run on the source file under stubs/;
		// EngineImpl.start appends the publication file as the last argument.
		final EngineImpl engine = new EngineImpl(new String[] {System.getProperty("java.home") + "/bin/java", "stubs/StandInEngine.java"}, spool);
		// PublicationFactoryImpl keys these by name, so two publications sharing a name would
		// leave only one of them findable.
		Set publications = new HashSet();
		publications.add(new PublicationImpl("Invoice", 10, new File("example/Invoice.pub"), spool));
		publications.add(new PublicationImpl("Statement", 5, new File("example/Statement.pub"), spool));
		final PublicationFactory factory = new PublicationFactoryImpl(publications);
		// Every request gets the same factory and engine from this context, so all four runs share
		// one engine program.
		Request.RequestContext context = new Request.RequestContext() {
			public PublicationFactory getPublicationFactory() {
				return factory;
			}

			public Engine getEngine() {
				return engine;
			}
		};

		RunPublicationRequestImpl first = new RunPublicationRequestImpl("order-1", "Invoice", bytes("Ann Smith,12.50\nBob Jones,7.00\n"));
		show(first.action(context));
		show(new RunPublicationRequestImpl("order-2", "Invoice", bytes("Cy Young,3.25\n")).action(context));
		// The factory holds no publication named Catalogue, so getPublication throws
		// UnknownPublicationException for this request.
		show(new RunPublicationRequestImpl("order-3", "Catalogue", bytes("Di Lane,1.00\n")).action(context));

		DynamicRunPublicationRequestImpl dynamic = new DynamicRunPublicationRequestImpl("order-4", "Invoice", bytes("Ed Wood,40.00\n"));
		// Only the paths are stored here; the test shows that reading and parsing the definition
		// files happens when action runs.
		dynamic.setPublicationDefinition("example/publication-definition.xml");
		dynamic.setOutputDefinition("example/output-definition.xml");
		dynamic.setSubstitution("December");
		show(dynamic.action(context));

		// The target adapter is set after the run; populateTransportProperties then prints each
		// property the helper receives.
		first.setTargetAdapter("adapter-7");
		first.populateTransportProperties(new Request.TransportPropertyHelper() {
			public void setProperty(String name, String value) {
				System.out.println("transport property " + name + " = " + value);
			}
		});
		IAmHereImpl iAmHere = new IAmHereImpl();
		iAmHere.setId("adapter-7");
		// This is the same set that the factory indexed.
		iAmHere.setPublications(publications);
		System.out.println(iAmHere);

		// stop destroys the engine process; the thread reading its output is a daemon and does not
		// keep the JVM alive.
		engine.stop();
	}

	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Casts to AbstractResponse to extract the outputs, so a response of another type would throw
	 * ClassCastException.
	 */
	static void show(Response response) {
		System.out.println("== " + response.getInReplyTo() + ": " + response);
		System.out.println("messages: " + response.getMessages());
		((AbstractResponse) response).extractData(new AbstractResponse.DataSinkHandler() {
			public void print(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				System.out.print("PRINT " + id + " " + status.getName() + ":\n" + text(data));
			}

			public void journal(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				System.out.print("JOURNAL " + id + " " + status.getName() + ":\n" + text(data));
			}

			public void dij(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				System.out.print("DIJ " + id + " " + status.getName() + ":\n" + text(data));
			}
		});
	}

	/**
	 * An output without data prints as empty text instead of failing.
	 */
	static String text(byte[] data) {
		return (data == null) ? "" : new String(data, StandardCharsets.UTF_8);
	}
}
