/*
 * Drives RunPublicationRequestImpl against engine processes started from context(...), covering a
 * full run, engine reuse across runs, a serialized round trip, refused requests, startup failure,
 * rejected input, an engine exiting mid-job and transport routing. Runs within one test share one
 * context, so its engine survives from run to run. Halts are counted only by runs made through
 * run(...).
 */
package com.g1.adapter.communications.composition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractErrorResponse;
import com.g1.adapter.communications.AbstractResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RunPublicationRequestImplTest extends EngineTestSupport {

	/**
	 * Counts halted(...) calls seen by run(...); each test gets a new instance, so it starts at 0.
	 */
	private int m_halts;

	/**
	 * Runs a request as action(context) does, counting the engine halts that its handler sees.
	 */
	private Response run(Request.RequestContext context, String publication, String data) {
		RunPublicationRequestImpl request = new RunPublicationRequestImpl("job-" + publication, publication, bytes(data));
		// super.halted keeps the normal halt handling while counting it.
		return request.action(context, new RequestEventHandlerImpl(request.getPublicationRunHelper()) {
			public void halted(Engine engine) {
				m_halts++;
				super.halted(engine);
			}
		}, new Latch());
	}

	@Test
	public void runsPublicationAndRestartsEngineOnlyForAnotherOrModifiedPublication() {
		Request.RequestContext context = context(STAND_IN);
		// Uses the single-argument action, so a halt during this run is not counted.
		Response response = new RunPublicationRequestImpl("job-1", "Invoice", bytes("Ann,12.50\n\nBob,7.00\n")).action(context);

		assertEquals(Response.StatusEnum.OK, response.getStatus());
		assertEquals("Successful", ((RunPublicationResponse) response).getStatusMessage());
		// The blank middle record makes no document, so Bob, on record 3, is Document 2.
		assertEquals("{PRINT Invoice=OK Invoice for Ann: 12.50 EUR\nInvoice for Bob: 7.00 EUR\n, "
				+ "JOURNAL Invoice=OK Document 1: Ann\nDocument 2: Bob\n}", results(response).toString());
		ArrayList messages = response.getMessages();
		// Index 1 because the engine program first says "0100I Composing ..."; its line "OTHER ENG
		// 0201W ..." shows here as prefix and code joined.
		assertEquals("ENG0201W Record 2 is blank", messages.get(1).toString());
		EngineMessage last = (EngineMessage) messages.get(messages.size() - 1);
		assertEquals(EngineMessage.EngineMessageType.SUCCESS, last.getType());
		assertEquals("0146I", last.getCode());

		// Same publication, unchanged, on the same context: the engine keeps running, so no halt.
		assertEquals("{PRINT Invoice=OK Invoice for Cy: 3.25 EUR\n, JOURNAL Invoice=OK Document 1: Cy\n}",
				results(run(context, "Invoice", "Cy,3.25\n")).toString());
		assertEquals(0, m_halts);

		// Another publication halts the engine once.
		assertEquals(Response.StatusEnum.OK, run(context, "Statement", "Di\n").getStatus());
		assertEquals(1, m_halts);

		// A modification time 5000 ms later counts as a modified publication; setLastModified
		// reports failure as false, hence the assertion.
		assertTrue(m_invoice.setLastModified(m_invoice.lastModified() + 5000));
		assertEquals(Response.StatusEnum.OK, run(context, "Invoice", "Ed,1.00\n").getStatus());
		assertEquals(2, m_halts);
		// Input and output files of all four runs are gone from the spool.
		assertEquals("the runs' files are removed", 0, m_spool.list().length);
	}

	/**
	 * Writes the object with ObjectOutputStream and reads it back, as a transport would.
	 */
	private static Object sent(Object object) throws Exception {
		// Fails with NotSerializableException if any field reached from the object cannot be
		// serialized.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void sentRequestRunsAndItsSentResponseKeepsStatusMessagesAndData() throws Exception {
		Request request = (Request) sent(new RunPublicationRequestImpl("job-5", "Invoice", bytes("Ann,12.50\n")));
		// The deserialized request runs, and its response is serialized in turn before it is
		// checked.
		Response response = (Response) sent(request.action(context(STAND_IN)));

		assertEquals(Response.StatusEnum.OK, response.getStatus());
		assertEquals("0146I", ((EngineMessage) response.getMessages().get(response.getMessages().size() - 1)).getCode());
		assertEquals("{PRINT Invoice=OK Invoice for Ann: 12.50 EUR\n, JOURNAL Invoice=OK Document 1: Ann\n}", results(response).toString());
		final List<AbstractResponse.DataSinkStatus> statuses = new ArrayList<AbstractResponse.DataSinkStatus>();
		((AbstractResponse) response).extractData(new AbstractResponse.DataSinkHandler() {
			public void print(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
				statuses.add(status);
			}

			public void journal(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
			}

			public void dij(AbstractResponse.DataSinkStatus status, String id, byte[] data) {
			}
		});
		// assertSame proves the deserialized status is the OK constant itself, not an equal copy.
		assertSame(AbstractResponse.DataSinkStatus.OK, statuses.get(0));
	}

	@Test
	public void refusesUnknownPublicationAndEmptyData() {
		Request.RequestContext context = context(STAND_IN);
		// An unknown publication gives an error response rather than an exception.
		Response unknown = new RunPublicationRequestImpl("job-2", "Catalogue", bytes("Ann\n")).action(context);
		assertEquals("Catalogue", ((UnknownPublicationResponse) unknown).getPublication());
		assertEquals(Response.StatusEnum.ERROR, unknown.getStatus());

		try {
			// The try covers both the constructor and action, so either may throw.
			new RunPublicationRequestImpl("job-3", "Invoice", new byte[0]).action(context);
			fail("empty data was taken");
		} catch (IllegalArgumentException expected) {
		}
		// Neither refused request started the engine.
		assertFalse(m_engine.isRunning());
	}

	@Test
	public void engineThatCannotStartGivesStartupFailure() {
		// The command names a file that does not exist, so no process starts.
		Response response = run(context(new File(m_folder.getRoot(), "no-engine").getPath()), "Invoice", "Ann\n");
		assertTrue(response instanceof EngineStartupFailureResponse);
	}

	@Test
	public void rejectedInputGivesErrorWithWarningsAndAbends() {
		// " \n" trims to empty: warning 0201W for record 1, then 0301A because no document was
		// made, and the status message joins them in brackets.
		RunPublicationResponse response = (RunPublicationResponse) run(context(STAND_IN), "Invoice", " \n");
		assertEquals(Response.StatusEnum.ERROR, response.getStatus());
		assertTrue(response.getStatusMessage(), response.getStatusMessage().startsWith("[ ENG0201W Record 1 is blank ][ ENG0301A "));
	}

	@Test
	public void engineEndingDuringJobGivesErrorInProcessing() throws Exception {
		// Port 0 lets the system pick a free loopback port; the backlog of 1 takes the engine's
		// connection without accept being called.
		ServerSocket jobs = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			// The shell announces the port and READY, then exits, so the engine is gone while the
			// job is under way.
			Response response = run(context("sh", "-c", "echo PORT " + jobs.getLocalPort() + "; echo READY"), "Invoice", "Ann\n");
			assertTrue(response instanceof ErrorInProcessingResponse);
			assertEquals("Handler returned an exception: Engine died unexpectedly", ((AbstractErrorResponse) response).getFailureMessage());
		} finally {
			jobs.close();
		}
	}

	@Test
	public void transportPropertiesRouteToTargetAdapter() throws Exception {
		RunPublicationRequestImpl request = new RunPublicationRequestImpl("job-4", "Invoice", bytes("Ann\n"));
		final Map<String, String> properties = new LinkedHashMap<String, String>();
		Request.TransportPropertyHelper helper = new Request.TransportPropertyHelper() {
			public void setProperty(String name, String value) {
				properties.put(name, value);
			}
		};
		// Without a target adapter, ADAPTER_ID is ANY.
		request.populateTransportProperties(helper);
		assertEquals("{ADAPTER_ID=ANY, PUBLICATION_ID=Invoice}", properties.toString());

		request.setTargetAdapter("adapter-7");
		// The second call overwrites both keys in place, so the map's order stays the same.
		request.populateTransportProperties(helper);
		assertEquals("{ADAPTER_ID=adapter-7, PUBLICATION_ID=Invoice}", properties.toString());
	}
}
