package com.g1.adapter.communications.composition;

import com.g1.adapter.Engine;
import com.g1.adapter.Request;

import java.io.IOException;

/**
 * A command that a client sends to the adapter to cause the adapter to run a publication.
 * <p>
 * This interface specifies what needs to be done: put the data on the engine,
 * and run the publication. It does not identify <b>how</b> it is done. In
 * particular, there is no reference to the DOC1 engine or engine commands.
 * <p>
 * Implementations of this interface provide the specific method that the
 * adapter will take to cause the data to be put into the engine and the
 * publication run upon that engine.
 */
public interface RunPublicationRequest extends Request {
   
	/**
	 * Sets the name of the publication to run.
	 * @param name the name of the publication
	 */
   void setPublicationName(String name);
   /**
    * @return the name of the publication to run
    */
   String getPublicationName();

	/**
	 * The handler for events from the engine. This handler must, in a serial manner, do whatever
	 * is necessary to have the engine process the publication, and return a 
	 * result to the invoking client.
	 */
	public interface RequestEventHandler extends Engine.EventHandler {
		
		/**
		 * Sets the data to be provided into the engine
		 * @param data the data
		 */
		void setData(byte[] data);
		
		/**
		 * This method is responsible for ensuring that the engine is running the
		 * correct publications and that the data sent to this handler is being
		 * processed by the publication.
		 * <p>
		 * @throws IOException if there is a problem communicating with the engine.
		 */
		void go()                                            throws IOException;
		
	}
}
