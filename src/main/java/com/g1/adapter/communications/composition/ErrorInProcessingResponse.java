package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractErrorResponse;

/**
 * This Response indicates that something has gone wrong with handling an Request.
 */
public class ErrorInProcessingResponse extends AbstractErrorResponse {
   
   
   /**
    * This default text is used when the handler finished without setting any response.
    */
   ErrorInProcessingResponse(Request request) {
      super(request, "There was a problem processing the response");
   }
   
   ErrorInProcessingResponse(Request request, String errorString) {
	   super(request, errorString);
   }
}
