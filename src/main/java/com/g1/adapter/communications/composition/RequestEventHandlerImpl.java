package com.g1.adapter.communications.composition;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.engine.gen.EngineImpl;
import com.g1.spring.util.Assert;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles engine events for a run publication request
 */
class RequestEventHandlerImpl extends AbstractRequestEventHandler implements RunPublicationRequest.RequestEventHandler {
   
   /**
    * By default the response is a RunPublicationResponseImpl built for the owner's request.
    */
   RequestEventHandlerImpl(PublicationRunHelper owner) {
	   this(owner, new RunPublicationResponseImpl(owner.getRequest()));
   }
   
   RequestEventHandlerImpl(PublicationRunHelper owner, RunPublicationResponse response) {
      super(owner, response);
   }
	
   
   /**
    * Sets the data to be published into the engine.
    * @param data the data
    * @throws IllegalArgumentException if <code>data</code> is <code>null</code> or empty
    */
	public void setData(byte[] data) {
		// Rejecting null and zero-length data keeps the data check in checkState meaningful once
		// data is set.
		if ((data == null) || (data.length == 0)) {
			throw new IllegalArgumentException("Data cannot be empty");
		}
		m_data = data;
	}	
	/**
	 * Checks that the state of this event handler is valid, in order for it to be able to
	 * process engine events and return a response.
	 */   
	protected void checkState() throws IllegalStateException {
		if( (getLatch() == null) || (getPublication() == null) || (getData() == null) || (getEngine() == null) ) {
			throw new IllegalStateException();
		}
   	}
	
	
	/**
	 * Starts the processing of this publication on an engine. Depending upon the state
	 * of the engine, different things may happen.
	 * <p>
	 * If the engine is not running, it will be started with this publication.
	 * <p>
	 * If the engine is running something else, then it will be stopped and
	 * flagged to start this publication.
	 * <p>
	 * If the engine is running this publication, then the publication will be checked to
	 * see if it has been modified, in which case the engine will be restarted using this
	 * modified publication.
	 */
	public void go() throws IOException {

		// Fails fast with IllegalStateException before touching the engine.
		checkState();
		
		// First, what state is the engine in?
		if (!(getEngine().isRunning())) {
			// Not running: start it
			// If this is a dead engine, close its connection first
			Engine myEngine = getEngine();
			// Only EngineImpl exposes a connection to close; other engine types are started
			// directly.
			if (myEngine instanceof EngineImpl) {
				LOGGER.debug("go: engine not running; close any open socket");
				((EngineImpl)myEngine).getConnection().close();
			}
			LOGGER.debug("Engine '" + getEngine() + "' is not running, starting '" + getPublication() + "'");
			getPublication().startOn(getEngine());
		} else {
			// Engine is running something
			boolean restartEngine = true;
			
			// Is the engine running this publication?
			if (getPublication().equals( getEngine().getCurrentPublication())) {
				// Yes: check if this publication is modified since the engine was started with it
				LOGGER.debug("Engine '" + getEngine() + "' is already running publication");
				// The engine is kept only when it runs this same publication unmodified. In that
				// case ready() runs synchronously on the caller's thread.
				if( !getPublication().checkWhetherModified() ) {
					LOGGER.debug("Engine can continue to use unmodified publication");
					
					// No: Excellent!
					restartEngine = false;
					// Ready the engine with the publication
					ready( getEngine(), getPublication() );
				} else {
					LOGGER.debug("Publication has been modified, need to restart engine");
				}
			}
			
			if( restartEngine ) {
				
				// Flag that the publication must be started once the engine has stopped,
				//   then stop this engine
				LOGGER.debug("Engine '" + getEngine() + "' needs to be restarted, stopping now");
				// The flag is set before stop() so it is already in place when the stop is
				// handled.
				setMustStartPublication(true);
				getEngine().stop();
			}
		}  	
	}

	
	/**
	 * Creates the commands necessary to cause an engine to run a publication.
	 * The runtime commands are collected from the publication context and combined
	 * into a single composite command.
	 * @param engine the engine to use to create commands
	 * @param context the publication context that supplies the runtime commands
	 * @return the command
	 */
	protected Command createRunProductionJob(Engine engine, PublicationContext context) {
		
		Assert.notNull(engine, "Engine cannot be null");
		Assert.notNull(context, "PublicationContext cannot be null");
		
		LOGGER.debug("createRunProductionJob");
		
		CommandFactory commandFactory = engine.getCommandFactory();
		ArrayList commands = new ArrayList();
		// The context appends its runtime commands to the list, and the whole list becomes one
		// composite command.
		context.createRuntimeCommands(commandFactory, commands);
		 			
		// Delegate this to the command factory
		return commandFactory.createCompositeCommand(commands);
	}
	
	
	
	/**
	 * The callback method that will be called once an engine and a publication have
	 * been prepared in which to run and execute the production job.
	 * @param engine The engine upon which to run the requested job
	 * @param publication The publication to run on the engine
	 */ 
	 public void ready(Engine engine, Publication publication) {
	 	// Only the engine is asserted here. The publication argument is used just for logging;
	 	// error messages use getPublication().
	 	Assert.notNull(engine, "Engine cannot be null");
		// 	This can be invoked directly by the go method... so just assert our state here
		checkState();

		LOGGER.debug("Engine '" + engine + "' ready to process with '" + publication + "'");

		// Create job that will cause DOC1 to process this data using the requested job
		Command command = createRunProductionJob(engine, getContext());
		
		// Write the input file for the runtime
		try {
			// The input file is written after the command is built but before it is sent. On
			// failure a WriteDataFailureResponse is sent and nothing reaches the engine.
			getContext().writeInputFile( getData() );
		} catch (IOException exception) {
			String errorString = "Input data for publication '" + getPublication().getName() + 
									"' cannot be written: " + exception.getMessage();
			LOGGER.error(errorString);
			sendResponse(new WriteDataFailureResponse(this.m_owner.getRequest(), errorString));
			return;
		}
		
		// Send command to engine
		try {
			try {
				LOGGER.debug("Sending command '" + command + "' to '" + engine + "'");
				engine.send(command);
				LOGGER.debug("Command sent");
			} finally {
				LOGGER.debug("Calling engine close()");
				// close() runs whether or not the send succeeded. An IOException from either send
				// or close becomes a CommandFailureResponse; on success this method sends no
				// response.
				engine.close();
				LOGGER.debug("Engine connection closed");
			}
		} catch (IOException exception) {
			String errorString = "Problem sending command " + command.toString() + " to engine: " + exception.getMessage();
			LOGGER.error(errorString);
			sendResponse(new CommandFailureResponse(this.m_owner.getRequest(), errorString));
		}
	}  
	
	public byte[] getData() {
		return m_data;
	}
	
	private byte[]                    m_data = null;
	private static final Log          LOGGER = LogFactory.getLog(RequestEventHandlerImpl.class);

	
}
