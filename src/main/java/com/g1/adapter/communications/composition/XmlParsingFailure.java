package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

/**
 * Error response for a definition XML file that cannot be read; any supplied text replaces the
 * default message.
 */
public class XmlParsingFailure extends AbstractErrorResponse
	{
	XmlParsingFailure(final Request request)
		{
		super(request, "There was a problem with a command sent to the DOC1 engine");
		}

	XmlParsingFailure(final Request request, final String errorString)
		{
		super(request, errorString);
		}
	}
