/*
 * Exercises DynamicRunPublicationRequestImpl through EngineTestSupport. Requests are built from
 * definition XML naming two publications, a print output and journal and DIJ outputs. The tests
 * check the composed outputs, engine messages, spool cleanup, reuse of the open connection and a
 * restart after stop. They also cover definitions passed already built, bad or missing XML, an
 * unknown publication and missing data.
 */
package com.g1.adapter.communications.composition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractErrorResponse;
import com.g1.adapter.publication.PublicationDefinition;
import com.g1.adapter.publication.definition.DynamicDefinitionImpl;
import com.g1.adapter.publication.definition.HipDefinition;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class DynamicRunPublicationRequestImplTest extends EngineTestSupport {

	/**
	 * The shared head of every Spring beans document, opening the bean with id
	 * DynamicDefinitionImpl; each use appends property elements and closes bean and beans.
	 */
	private static final String BEANS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
			+ "<bean id=\"DynamicDefinitionImpl\" class=\"com.g1.adapter.publication.definition.DynamicDefinitionImpl\">\n";

	/**
	 * Each call writes the reminder template and both XML files again. Invoice is listed before
	 * Reminder, which matches the order of lines for each record in the expected print output.
	 */
	private DynamicRunPublicationRequestImpl request(String id, String publication, byte[] data) throws IOException {
		// The {S} placeholder is filled from the substitution: the output shows Due in May when it
		// is set and nothing when it is not.
		File reminder = write("Reminder.pub", "Due in {S}\n");
		DynamicRunPublicationRequestImpl request = new DynamicRunPublicationRequestImpl(id, publication, data);
		request.setPublicationDefinition(write("publications.xml", BEANS
				+ "<property name=\"publicationDefinitions\"><list>\n"
				+ "<bean class=\"com.g1.adapter.publication.PublicationDefinition\"><property name=\"path\" value=\"" + m_invoice + "\"/></bean>\n"
				+ "<bean class=\"com.g1.adapter.publication.PublicationDefinition\"><property name=\"path\" value=\"" + reminder + "\"/></bean>\n"
				+ "</list></property></bean></beans>").getPath());
		// Letters is both a print and a journal output; the different types keep their files
		// apart.
		request.setOutputDefinition(write("outputs.xml", BEANS
				+ "<property name=\"outputHipDefinitions\"><list>\n"
				+ "<bean class=\"com.g1.adapter.publication.definition.HipDefinition\"><property name=\"name\" value=\"Letters\"/></bean>\n"
				+ "</list></property>\n"
				+ "<property name=\"outputDefinitions\"><list>\n"
				+ "<bean class=\"com.g1.adapter.publication.definition.OutputDefinition\"><property name=\"name\" value=\"Letters\"/><property name=\"type\" value=\"JOURNAL\"/></bean>\n"
				+ "<bean class=\"com.g1.adapter.publication.definition.OutputDefinition\"><property name=\"name\" value=\"Index\"/><property name=\"type\" value=\"DIJ\"/></bean>\n"
				+ "</list></property></bean></beans>").getPath());
		return request;
	}

	@Test
	public void runsDefinitionsWithAttachedThenReferencedData() throws Exception {
		Request.RequestContext context = context(STAND_IN);
		DynamicRunPublicationRequestImpl attached = request("dyn-1", "Invoice", bytes("Ann,12.50\nBob,7.00\n"));
		attached.setSubstitution("May");
		Response response = attached.action(context);

		// For each record the print output carries both publications, while the journal and DIJ
		// outputs come from the same run.
		assertEquals("{PRINT Letters=OK Invoice for Ann: 12.50 EUR\nDue in May\nInvoice for Bob: 7.00 EUR\nDue in May\n, "
				+ "JOURNAL Letters=OK Document 1: Ann\nDocument 2: Bob\n, DIJ Index=OK 1 0 38\n2 38 37\n}", results(response).toString());
		// The first engine message names the attached data's file in the spool directory, named
		// from dyn-1 with its hyphen removed.
		assertEquals("ENG0100I Composing " + new File(m_spool, "dyn1_InputData"), response.getMessages().get(0).toString());
		// A successful run leaves nothing behind in the spool directory.
		assertEquals("the run's files are removed", 0, m_spool.list().length);

		// the next job goes on the connection that the first left open
		File records = write("records.txt", "Cy,3.25\n");
		// Null data with a referenced path: the engine reads the caller's file directly, and that
		// file survives the run's cleanup.
		DynamicRunPublicationRequestImpl referenced = request("dyn-2", "Invoice", null);
		referenced.setReferencedData(records.getPath());
		response = referenced.action(context);
		assertEquals("ENG0100I Composing " + records, response.getMessages().get(0).toString());
		// No substitution was set on this request, so the placeholder comes out empty.
		assertEquals("OK Invoice for Cy: 3.25 EUR\nDue in \n", results(response).get("PRINT Letters"));
		assertTrue(records.exists());

		// a stopped engine is started again on a new connection
		m_engine.stop();
		// stop only destroys the process, so the test polls isAlive through isRunning until it has
		// gone before sending the next request.
		while (m_engine.isRunning()) {
			Thread.sleep(10);
		}
		// This run needs the engine program started again.
		assertEquals(Response.StatusEnum.OK, request("dyn-3", "Invoice", bytes("Di,1.00\n")).action(context).getStatus());
	}

	@Test
	public void runsWithDefinitionsAlreadyBuilt() {
		PublicationDefinition invoice = new PublicationDefinition();
		invoice.setPath(m_invoice.getPath());
		DynamicDefinitionImpl publications = new DynamicDefinitionImpl();
		publications.setPublicationDefinitions(Collections.singletonList(invoice));
		HipDefinition print = new HipDefinition();
		print.setName("Out");
		DynamicDefinitionImpl outputs = new DynamicDefinitionImpl();
		outputs.setOutputHipDefinitions(Collections.singletonList(print));

		DynamicRunPublicationRequestImpl request = new DynamicRunPublicationRequestImpl("dyn-4", "Statement", bytes("Ed,2.00\n"));
		// This action overload takes the handler, both definitions and a latch directly, with no
		// XML files.
		Response response = request.action(context(STAND_IN), new DynamicRequestEventHandlerImpl(request.getPublicationRunHelper()),
				publications, outputs, new Latch());
		// The request names Statement, but the definition points at the invoice file, so the
		// invoice text is composed.
		assertEquals("{PRINT Out=OK Invoice for Ed: 2.00 EUR\n}", results(response).toString());
	}

	@Test
	public void refusesBadDefinitionsUnknownPublicationAndMissingData() throws Exception {
		Request.RequestContext context = context(STAND_IN);
		DynamicRunPublicationRequestImpl missing = request("dyn-5", "Invoice", bytes("Ann\n"));
		// Points the output definition at a file that does not exist.
		missing.setOutputDefinition(new File(m_folder.getRoot(), "none.xml").getPath());
		assertTrue(failure(missing.action(context)).startsWith("File not found or unreadable: Output Definition '"));

		DynamicRunPublicationRequestImpl invalid = request("dyn-6", "Invoice", bytes("Ann\n"));
		// An unclosed beans element makes the XML unparseable.
		invalid.setPublicationDefinition(write("invalid.xml", "<beans>").getPath());
		assertTrue(failure(invalid.action(context)).startsWith("Error processing publication definition XML: "));

		Response unknown = request("dyn-7", "Catalogue", bytes("Ann\n")).action(context);
		assertEquals("Catalogue", ((UnknownPublicationResponse) unknown).getPublication());

		// Neither attached nor referenced data gives an ErrorInProcessingResponse, and the spool
		// directory stays empty after all these failures.
		assertTrue(request("dyn-8", "Invoice", null).action(context) instanceof ErrorInProcessingResponse);
		assertEquals(0, m_spool.list().length);
	}

	/**
	 * Both the missing-file case and the parse-error case must come back as XmlParsingFailure; the
	 * message is returned for the prefix checks.
	 */
	private static String failure(Response response) {
		assertTrue(response instanceof XmlParsingFailure);
		return ((AbstractErrorResponse) response).getFailureMessage();
	}
}
