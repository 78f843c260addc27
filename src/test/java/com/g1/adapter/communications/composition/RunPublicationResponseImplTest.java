/*
 * Hands a response's results handler a text print file, an empty journal file and a DIJ file that
 * does not exist, then checks through results() that the text file gives OK with its content while
 * the empty and the missing file both give EMPTY with null data.
 */
package com.g1.adapter.communications.composition;

import static org.junit.Assert.assertEquals;

import com.g1.adapter.Publication;

import java.io.File;

import org.junit.Test;

public class RunPublicationResponseImplTest extends EngineTestSupport {

	@Test
	public void extractDataGivesEachResultWithItsTypeAndStatus() throws Exception {
		RunPublicationResponseImpl response = new RunPublicationResponseImpl(new RunPublicationRequestImpl("job-1", "Invoice", bytes("Ann\n")));
		Publication.ResultsHandler handler = response.getResultsHandler();
		handler.print("Invoice", write("print", "Invoice for Ann"));
		handler.journal("Invoice", write("journal", ""));
		handler.dij("Index", new File(m_folder.getRoot(), "missing"));

		assertEquals("{PRINT Invoice=OK Invoice for Ann, JOURNAL Invoice=EMPTY null, DIJ Index=EMPTY null}", results(response).toString());
	}
}
