/*
 * Error response for request data that could not be written; one constructor uses a fixed message,
 * the other the caller's text.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

public class WriteDataFailureResponse extends AbstractErrorResponse
	{
	WriteDataFailureResponse(final Request request)
		{
		super(request, "Unable to write the request related data");
		}

	WriteDataFailureResponse(final Request request, final String errorString)
		{
		super(request, errorString);
		}
	}
