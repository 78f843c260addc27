/*
 * Bridges asynchronous engine callbacks to a caller waiting on a Sync latch. Each engine message
 * is recorded on the shared response. Once a success, a failure or a message whose code ends in A
 * arrives, the status and timing are filled in and sendResponse releases the latch. Subclasses
 * decide in checkState what must be set before a callback, and they supply go, ready and the
 * command that runs the job. When the engine halts, m_mustStartPublication tells a deliberate
 * restart, which starts the publication again on the same engine, from an unexpected stop, which
 * is stored as a RequestException and releases the latch.
 */
package com.g1.adapter.communications.composition;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.g1.adapter.Command;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractRequest;
import com.g1.spring.util.Assert;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles engine callbacks from a {@link com.g1.adapter.Engine}. Synchronizes
 * things properly using the latch held up until receiving a {@link Response}.
 */
public abstract class AbstractRequestEventHandler implements
		Engine.EventHandler {
	public AbstractRequestEventHandler(PublicationRunHelper owner, Response response) {
		m_owner = owner;
		m_response = response;
	}

	protected abstract void checkState();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.g1.adapter.Engine.EventHandler#message(com.g1.adapter.Engine,
	 *      com.g1.adapter.EngineMessage)
	 */
	public void message(Engine engine, EngineMessage message) {
		// Arguments are checked before checkState, so a null engine or message fails with its
		// assertion message rather than a state error.
		Assert.notNull(engine, "Engine cannot be null");
		Assert.notNull(message, "Message cannot be null");

		checkState();
		internalMessage(engine, message);
	}

	public abstract void go() throws IOException;

	/**
	 * Hands the response to the owner and releases the latch.
	 * @param response
	 */
	public void sendResponse(Response response) {
		// response must not be null, because toString is called before the try block. The latch is
		// released in finally, so the waiting thread wakes even if the owner's setResponse throws.
		LOGGER.debug("sendResponse: " + response.toString() + " in owner " + m_owner);
		try {
			m_owner.setResponse(response);
		} finally {
			m_latch.release();
		}
	}
	
	public void halted(Engine engine) {
		Assert.notNull(engine, "Engine cannot be null");

		checkState();
		internalHalted(engine);
	}

	/**
	 * Reached only from halted after checkState. The flag is set through setMustStartPublication,
	 * as go does just before stopping an engine it wants to reuse.
	 */
	void internalHalted(Engine engine) {
		LOGGER.debug("internalHalted; mustStartPublication = " + m_mustStartPublication);
		if (m_mustStartPublication) {
			// we stopped an engine with a stale publication; start it now and
			// reuse the engine
			try {
				LOGGER.debug("Starting publication '" + getPublication()
						+ "' on engine '" + engine + "'");
				// The flag is cleared only after startOn succeeds; if startOn throws, the catch
				// below stores the failure and releases the latch instead.
				getPublication().startOn(engine);
				m_mustStartPublication = false;

				LOGGER.debug("Publication started");

			} catch (IOException exception) {
				LOGGER.error("Unable to start engine", exception);
				// The failure is stored rather than thrown; after the latch is released it is
				// available through thrownException and getException.
				m_thrown = new Request.RequestException("Unable to start publication",
						exception);
				m_latch.release();
			}

		} else {
			// looks like the engine got away from us somehow!
			LOGGER.error("Looks like the engine died unexpectedly");
			m_thrown = new Request.RequestException("Engine died unexpectedly",
					new Exception());
			m_latch.release();
		}
	}
    
    /**
     * Builds the status message from the recorded messages. Each message is formatted as prefix,
     * code, a space and text, and only codes ending in W or A are appended, each wrapped in "[ "
     * and " ]". For example, codes 0001I, 0002W and 0003A give two bracketed entries, an empty
     * list gives an empty string, and a null list gives a fixed notice.
     */
    protected void analyseEngineMessage (Response response) {
    	String statusMessage = "";
    	ArrayList messages = response.getMessages();
    	LOGGER.error("<<<< Messages from Doc1Gen/Doc1EMFE follow <<<<");
    	if (messages != null) {
    		int arraySize = messages.size();

    		String thisMessage;
    		EngineMessage engineMessage;
    		for (int i = 0; i < arraySize; i++) {
    			engineMessage = (EngineMessage) messages.get(i);
    			thisMessage = engineMessage.getPrefix() + engineMessage.getCode() + " " + engineMessage.getMessageString();   			
    			// getCode must not return null, or this line throws.
    			if (engineMessage.getCode().endsWith("W")) {
    				statusMessage += "[ " + thisMessage + " ]";
    				LOGGER.warn(thisMessage);
    			} else if (engineMessage.getCode().endsWith("A")) {
    				statusMessage += "[ " + thisMessage + " ]";
    				LOGGER.error(thisMessage);
    			} else {
    				LOGGER.info(thisMessage);
    			}
    		} //end of for

    	} else {
    		//no messages available
    		statusMessage = "No saved messages from Doc1Gen/Doc1EMFE";
    	}
    	LOGGER.error(">>>> Messages from Doc1Gen/Doc1EMFE end    >>>>");
    	LOGGER.error("StatusMessage = " + statusMessage);
 		response.setStatusMessage(statusMessage);  							    	
    }
    
	/**
	 * Every message is recorded first, so the response carries the full message history whether or
	 * not this message ends the run.
	 */
	protected void internalMessage(Engine engine, EngineMessage message) {

		m_response.addMessage(message);
		if (EngineMessage.EngineMessageType.SUCCESS.equals(message
				.getType())) {
			LOGGER.info("Successful job run");
			// get results and return
			getContext().collectRuntimeResults(getResponse().getResultsHandler());
			m_response.setStatus(Response.StatusEnum.OK);
			m_response.setFinishTime(System.currentTimeMillis());
			m_response.setStatusMessage("Successful");
			sendResponse(m_response);

		} else if (EngineMessage.EngineMessageType.FAILURE.equals(message
				.getType()) || message.getCode().endsWith("A")) {
			// return an error response
			LOGGER.warn("Failure job run");
			// A FAILURE type or any code ending in A ends the run as an error; other messages,
			// such as codes ending in W or I, are only recorded.
			m_response.setStatus(Response.StatusEnum.ERROR);
			m_response.setFinishTime(System.currentTimeMillis());
			// Runs before sendResponse so the status message is already set when the latch opens.
			analyseEngineMessage(m_response);

			sendResponse(m_response);
		}

		// log elapsed time since the start of request processing
		if (message.getCode().equals("0146I")) {
			// Checked after the success and failure branches, so the elapsed time is logged for
			// this one code whether or not it ended the run; the start time comes from the owner's
			// request and is logged only for AbstractRequest instances.
			Request thisRequest = getOwner().getRequest();
			if ( thisRequest instanceof AbstractRequest ) {
				LOGGER
				.debug("ELAPSED TIME in request processing = " +
						(System.currentTimeMillis() - thisRequest.getStartTime()) + " ms" +
						" request id = " + thisRequest.getIdentifier());
			}
		}

	}

	protected abstract Command createRunProductionJob(Engine engine,
			PublicationContext context);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.g1.adapter.Engine.EventHandler#ready(com.g1.adapter.Engine,
	 *      com.g1.adapter.Publication)
	 */
	public abstract void ready(Engine engine, Publication publication);

	public Sync getLatch() {
		return m_latch;
	}

	/**
	 * Must be set before go or any callback, since the subclass's checkState rejects a null latch.
	 */
	public void setLatch(Sync latch) {
		Assert.notNull(latch, "Latch cannot be null");
		m_latch = latch;
	}

	public Publication getPublication() {
		return m_publication;
	}

	public void setPublication(Publication publication) {
		Assert.notNull(publication, "Publication cannot be null");
		m_publication = publication;
	}

	public Engine getEngine() {
		return m_engine;
	}

	public void setEngine(Engine engine) {
		Assert.notNull(engine, "Engine cannot be null");
		m_engine = engine;
	}

	/**
	 * True once internalHalted has recorded a failed restart or an unexpected engine stop.
	 */
	public boolean thrownException() {
		return m_thrown != null;
	}

	public Request.RequestException getException() {
		return m_thrown;
	}

	public void setIdentifier(String identifier) {
		Assert.hasText(identifier, "Identifier cannot be empty");
		m_identifier = identifier;
	}

	/**
	 * context must not be null, because it is logged through toString.
	 */
	public void setContext(PublicationContext context) {
		m_context = context;
		LOGGER.debug("setContext: PublicationContext = " + context.toString());
	}

	public PublicationContext getContext() {
		return m_context;
	}
	
	public PublicationRunHelper getOwner() {
		return m_owner;
	}
	
	public Response getResponse() {
		return m_response;
	}

	/**
	 * Set to true before stopping an engine that should be reused, so the resulting halt restarts
	 * the publication instead of failing the request.
	 */
	public void setMustStartPublication(boolean state) {
		m_mustStartPublication = state;
	}
	
	private Request.RequestException m_thrown = null;
	private String m_identifier;
	protected PublicationContext m_context;
	/**
	 * Read by internalHalted to tell a deliberate stop from an unexpected one.
	 */
	boolean m_mustStartPublication = false;

	private Engine m_engine = null;

	private Sync m_latch;

	private Publication m_publication;
	
	protected final PublicationRunHelper m_owner;
	/**
	 * Shared response that every message is added to and that sendResponse hands to the owner on
	 * success or failure.
	 */
	private final Response m_response;

    private static final Log LOGGER = LogFactory
    .getLog(AbstractRequestEventHandler.class);
}
