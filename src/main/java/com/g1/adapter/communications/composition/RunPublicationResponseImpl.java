/*
 * Concrete run-publication response that reads its start time from the clock right after
 * super(request).
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunPublicationResponseImpl extends AbstractResponse implements RunPublicationResponse
	{

	private static final Log LOGGER = LogFactory.getLog(RunPublicationResponseImpl.class);

	public RunPublicationResponseImpl(final Request request)
		{
		super(request);
		setStartTime(System.currentTimeMillis());
		}

	/**
	 * Prints status, status message and the inherited m_results field; a null status message or
	 * results appears as the text null through StringBuffer.append.
	 */
	public String toString()
		{
		final StringBuffer buffer = new StringBuffer();
		buffer.append("RunPublicationResponseImpl[");
		buffer.append("status=");
		buffer.append(getStatus());
		buffer.append("] "); buffer.append("[statusMessage = "); buffer.append(getStatusMessage());
		buffer.append(",results=");
        buffer.append(m_results);
		buffer.append(']');
		return buffer.toString();
		}
	}
