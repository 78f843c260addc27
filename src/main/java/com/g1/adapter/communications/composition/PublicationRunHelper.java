package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.Response;

/**
 * Provides access to state passed from the Request to the handler that will compose
 * a Response.
 */
public interface PublicationRunHelper {
   
   /**
    * @return the Request that a response is being composed for
    */
   Request getRequest();
   
   /**
    * Sets the response for the request
    * @param response the response
    */
   void setResponse(Response response);

}
