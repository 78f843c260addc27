package com.g1.adapter.communications.dispatcher;

import com.g1.adapter.Publication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IAmHereImpl implements IAmHere
	{
	public IAmHereImpl()
		{}

	public void setId(final Serializable id)
		{
		m_id = id;
		}

	public Serializable getId()
		{
		return m_id;
		}

	/**
	 * Returns a Map of Publication names to their weights.
	 *
	 * TODO : Return a copy ??
	 */
	public Map getWeightedPublications()
		{
		// Returns the live map, so changes a caller makes show up in this message.
		return m_publications;
		}

	/**
	 * Generates a TreeMap representation of the Publications.
	 */
	public void setPublications(final Set publications)
		{
		// Adds to any entries already present and never clears them; a later publication with the
		// same name replaces the earlier weight.
		for (final Iterator it = publications.iterator(); it.hasNext();)
			{
			addPublication((Publication)it.next());
			}
		}

	/**
	 * Internal method to add a Publication's name and weight to the map.
	 */
	private void addPublication(final Publication publication)
		{
		// The TreeMap keeps names sorted; a null name throws NullPointerException under natural
		// ordering.
		m_publications.put(publication.getName(), new Integer(publication.getWeight()));
		}

	public String toString()
		{
		final StringBuffer buffer = new StringBuffer();
		buffer.append("IAmHere[");
		buffer.append("id=");
		buffer.append(getId());
		buffer.append(",");
		buffer.append("publications=");
		buffer.append(getWeightedPublications());
		buffer.append(']');
		return buffer.toString();
		}

	private final TreeMap m_publications = new TreeMap();
	private Serializable m_id;
	}
