/*
 * Error response for a publication that could not be found, keeping its name available through
 * getPublication.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

public class UnknownPublicationResponse extends AbstractErrorResponse
	{
	/**
	 * Builds the message from the name, e.g. orders gives The publication 'orders' is unknown.
	 */
	UnknownPublicationResponse(final Request request, final String publicationName)
		{
		super(request, "The publication '" + publicationName + "' is unknown");
		m_publication = publicationName;
		}

	/**
	 * Uses the caller's text as the message, as action does with the lookup exception's message,
	 * while still keeping the name.
	 */
	UnknownPublicationResponse(final Request request, final String publicationName, final String errorString)
		{
		super(request, errorString);
		m_publication = publicationName;
		}

	public String getPublication()
		{
		return m_publication;
		}

	private final String m_publication;
	}
