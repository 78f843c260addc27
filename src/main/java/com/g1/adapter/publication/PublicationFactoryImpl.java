/*
 * Indexes a set of publications by name once, at construction, and answers every later lookup from
 * that map, throwing UnknownPublicationException for a name it lacks.
 */
package com.g1.adapter.publication;

import com.g1.adapter.Publication;
import com.g1.adapter.PublicationFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Gives the publications of a set by their names.
 */
public class PublicationFactoryImpl implements PublicationFactory {

	/**
	 * Publications sharing a name overwrite each other, so only the last one iterated is found;
	 * changes to the set after construction are not seen.
	 */
	public PublicationFactoryImpl(Set publications) {
		for (Iterator iter = publications.iterator(); iter.hasNext();) {
			Publication publication = (Publication) iter.next();
			m_publications.put(publication.getName(), publication);
		}
	}

	public Publication getPublication(String name) throws UnknownPublicationException {
		Publication publication = (Publication) m_publications.get(name);
		// A null name lands here too, unless some publication's name is null, because HashMap
		// accepts null keys.
		if (publication == null) {
			throw new UnknownPublicationException("The publication '" + name + "' is unknown");
		}
		return publication;
	}

	private final Map m_publications = new HashMap();
}
