/*
 * Drives one dynamic publication run on an engine and waits, through the inherited latch, for its
 * outcome. go starts the publication on a stopped engine, or calls ready directly on a running
 * engine that already holds the same unmodified publication. Otherwise it stops the engine with
 * the restart flag set, so the inherited halt handling starts the publication again. ready builds
 * a composite command from the context's dynamic runtime commands and sends it; a send failure
 * becomes a CommandFailureResponse that releases the latch. The latch, publication and engine must
 * be set before go or any callback, and the context before ready.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.Request;
import com.g1.adapter.engine.gen.EngineImpl;
import com.g1.adapter.publication.PublicationDefinition;
import com.g1.adapter.publication.definition.HipDefinition;
import com.g1.spring.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles engine callbacks from a {@link Engine}. Synchronizes things properly
 * using the latch held up until receiving a {@link com.g1.adapter.Response}.
 */
class DynamicRequestEventHandlerImpl extends AbstractRequestEventHandler
	implements DynamicRunPublicationRequest.RequestEventHandler {
	
	/**
	 * Creates the response up front from the owner's request, so engine messages accumulate on it
	 * from the first callback.
	 */
	DynamicRequestEventHandlerImpl(PublicationRunHelper owner) {
	    this(owner, new RunPublicationResponseImpl(owner.getRequest()));
	}

    DynamicRequestEventHandlerImpl(PublicationRunHelper owner, RunPublicationResponse response) { 
		super(owner, response);
    }

	/**
	 * Called at the start of go and of each callback; any missing collaborator throws without a
	 * message.
	 */
	protected void checkState() throws IllegalStateException {
		if ((getLatch() == null) || (getPublication() == null)
				|| (getEngine() == null)) {
			throw new IllegalStateException();
		}
	}

	public void go() throws IOException {
		checkState();
		// look at the engine state and take appropriate action
		if (!getEngine().isRunning()) {
			// close any socket that may still be open on a stopped engine
			Engine myEngine = getEngine();
			// Only EngineImpl exposes its connection, so other Engine implementations skip the
			// close and are started directly.
			if (myEngine instanceof EngineImpl) {
				LOGGER.debug("go: engine not running; close any open socket");
				((EngineImpl) myEngine).getConnection().close(); 
			}
			
			LOGGER.debug("Engine '" + getEngine()
					+ "' is not running, starting '" + getPublication() + "'");
			
			// The restart flag stays false on this path, so a later halt of this engine is handled
			// as an unexpected stop.
			getPublication().startOn(getEngine());

		} else {

			// Defaults to restarting; only an engine already running an equal, unmodified
			// publication clears it.
			boolean restartEngine = true;
			if ((getPublication().equals(getEngine().getCurrentPublication()))) {
				// trivial case; is the engine already running the
				// publication?
				LOGGER.debug("Engine '" + getEngine()
						+ "' is already running publication");

				// check whether the publication has been modified since it was
				// last run
				if (getPublication().checkWhetherModified()) {
					LOGGER
							.debug("Publication has been modified, need to restart engine");

				} else {
					LOGGER.debug("Engine can continue to use unmodified publication");
					restartEngine = false;
					// ready is called synchronously here, so the job command is sent on the
					// calling thread.
					ready(getEngine(), getPublication());
				}

			}

			// ============================================================
			// no matching unmodified publication, must stop and restart engine
			// for subsequent reuse
			// ============================================================

			if (restartEngine) {
				LOGGER.debug("Engine '" + getEngine()
						+ "' needs to be restarted, stopping now");
				// The flag must be set before stop because the halted callback reads it to choose
				// between restarting the publication and failing the request.
				setMustStartPublication(true);
				getEngine().stop();
			}
		}
	}

	/**
	 * Lets the context append its commands to a fresh list, then wraps them in one composite
	 * command, so the whole job goes to the engine in a single send.
	 */
	protected Command createRunProductionJob(Engine engine,
			PublicationContext context) {
		Assert.notNull(engine, "Engine cannot be null");
		Assert.notNull(context, "PublicationContext cannot be null");

		LOGGER.debug("createRunProductionJob");
		// build the commands
		CommandFactory commandFactory = engine.getCommandFactory();
		ArrayList commands = new ArrayList();

		context.createDynamicRuntimeCommands(engine, commandFactory, commands);

		return commandFactory.createCompositeCommand(commands);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.g1.adapter.Engine.EventHandler#ready(com.g1.adapter.Engine,
	 *      com.g1.adapter.Publication)
	 */
	public void ready(Engine engine, Publication publication) {
		Assert.notNull(engine, "Engine cannot be null");

		checkState();

		LOGGER.debug("ready: Engine '" + engine
				+ "' ready to process with '" + publication + "'");

		// send the JobCommand for execution
		PublicationContext context = getContext();

		// A null context fails the assertion in createRunProductionJob before anything is sent.
		Command command = createRunProductionJob(engine, context);
		try {
			// The inner finally only logs; nothing is closed, so the engine connection stays open
			// after the send.
			try {
				LOGGER.debug("Sending command '" + command + "' to '" + engine
						+ "'");
				engine.send(command);
				LOGGER.debug("Command sent");
			} finally {
				LOGGER.debug("Leave engine connection open");
			}

		} catch (IOException exception) {
			LOGGER.error("Problem sending command " + command.toString() + " to engine: ",
					exception);
			String errorString = "Problem sending command to engine"
					+ exception.getMessage();
			// The failure response is handed to the owner in place of the shared response, and
			// sendResponse releases the latch so the waiting caller is not left blocked.
			sendResponse(new CommandFailureResponse(getOwner().getRequest(), errorString));
		}
	}

	// find the first HIP publication definition in the publication collection
	private HipDefinition getPublicationHipDefinition(Collection<PublicationDefinition> pubDefs) {

		// Resolves each definition to its runtime form using its own path and returns the first
		// one that is a HipDefinition; an empty collection or no match yields null.
		PublicationDefinition definition = null;
		for (Iterator<PublicationDefinition> iter = pubDefs.iterator(); iter.hasNext();) {
			definition = iter.next();
			PublicationDefinition pubDef =
				definition.getRuntimeDefinition(definition.getPath());
			if (pubDef instanceof HipDefinition) {
				return (HipDefinition) pubDef;
			}
		}

		return null;

	}	
	
	public Collection<PublicationDefinition> getPubDefinitions() {
		return m_pubDefinitions;
	}

	/**
	 * Accepts a raw Collection and stores it as is; getPubDefinitions returns it typed as a
	 * collection of PublicationDefinition elements.
	 */
	public void setPubDefinitions(Collection definitions) {
			m_pubDefinitions = definitions;
	}

	public String getIdentifier() {
		return m_identifier;
	}

	/**
	 * Writes the protected m_context inherited from the base, so the base's getContext sees the
	 * same value; unlike the base version, a null context is accepted and logged as null.
	 */
	public void setContext(PublicationContext context) {
		m_context = context;
		LOGGER.debug("setContext: PublicationContext = " + context);
	}

	public PublicationContext getContext() {
		return m_context;
	}

	public byte[] getData() {
		return m_data;
	}
	
	/**
	 * Stores the array reference as given, and getData returns that same array.
	 */
	public void setData(byte[] data) {
		m_data = data;
	}

	private byte[] m_data = null;
    private Request.RequestException m_thrown = null;
    private String m_identifier;
    private Collection<PublicationDefinition> m_pubDefinitions;
    private HipDefinition m_HipDefinition;
    
    private static final Log LOGGER = LogFactory
	.getLog(DynamicRequestEventHandlerImpl.class);

}
