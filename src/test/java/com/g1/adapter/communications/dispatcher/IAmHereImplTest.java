/*
 * Checks that IAmHereImpl's toString shows its id and each publication as name=number; Invoice is
 * expected before Statement, although the HashSet guarantees no order, and null publication files
 * and spool suffice.
 */
package com.g1.adapter.communications.dispatcher;

import static org.junit.Assert.assertEquals;

import com.g1.adapter.publication.PublicationImpl;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class IAmHereImplTest {

	@Test
	public void givesPublicationNamesWithWeights() {
		IAmHereImpl message = new IAmHereImpl();
		message.setId("adapter-7");
		message.setPublications(new HashSet(Arrays.asList(new PublicationImpl("Statement", 5, null, null), new PublicationImpl("Invoice", 10, null, null))));
		assertEquals("IAmHere[id=adapter-7,publications={Invoice=10, Statement=5}]", message.toString());
	}
}
