/*
 * Error response for an engine that fails to start. The one-argument form uses a fixed message;
 * the other carries the caller's text.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

public class EngineStartupFailureResponse extends AbstractErrorResponse {
   EngineStartupFailureResponse(Request request) {
      super(request, "The DOC1 engine could not be started");
   }
   
   EngineStartupFailureResponse(Request request, String errorString) {
	   super(request, errorString);
   }

}
