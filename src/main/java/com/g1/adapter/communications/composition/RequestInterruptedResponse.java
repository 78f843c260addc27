package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

/**
 * This Response indicates that the request, while in progress, was interrupted.
 */
public class RequestInterruptedResponse extends AbstractErrorResponse {

   
   /**
    * Returned when the thread waiting on the latch is interrupted.
    */
   RequestInterruptedResponse(Request request) {
      super(request, "The request was interrupted");
   }
   
   RequestInterruptedResponse(Request request, String errorString) {
			super(request, errorString);
   }
}
