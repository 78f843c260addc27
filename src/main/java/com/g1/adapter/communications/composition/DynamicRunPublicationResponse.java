package com.g1.adapter.communications.composition;

import com.g1.adapter.Response;

import java.util.ArrayList;

/**
 * The response to a run publication request
 */
public interface DynamicRunPublicationResponse extends Response {
   
   /**
    * @return the messages produced by the original request
    */
   ArrayList getMessages();

   /**
    * @return the messages as a string
    */
   String getMessagesAsString();
	
   /**
    * Sets the status message, which may expose a more informative error description.
    * @param  status the message
    */
   void setStatusMessage(String status);
   /**
    * @return the status message
    */   
   String getStatusMessage();

}
