package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

/**
 * An error response to indicate that a command sent to the engine failed.
 */
public class CommandFailureResponse extends AbstractErrorResponse {
	/**
	 * Uses a fixed message when no detail is given. The status is always ERROR.
	 */
	CommandFailureResponse(Request request) {
		super(request, "There was a problem with a command sent to the DOC1 engine");
	}
	CommandFailureResponse(Request request, String message) {
		super(request, message);
	}
}
