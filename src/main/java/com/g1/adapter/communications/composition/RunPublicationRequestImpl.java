/*
 * Runs a named publication on an engine for one request and turns the outcome into a response. The
 * public action builds a handler around an anonymous run helper and a fresh latch. The
 * package-level action then looks the publication up, wires the handler with context, data and
 * engine, registers it, starts it and blocks on the latch. The handler reports back through the
 * helper's setResponse, which writes the m_response field that action reads once the latch opens.
 * Handler registration and the publication context are undone in finally blocks on every path
 * after they are set up.
 */
package com.g1.adapter.communications.composition;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.PublicationFactory;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractRequest;
import com.g1.spring.util.Assert;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunPublicationRequestImpl extends AbstractRequest implements RunPublicationRequest
	{
	private static final Log LOGGER = LogFactory.getLog(RunPublicationRequestImpl.class);

	/**
	 * Stamps the start time from the clock; publication name and data stay null until their
	 * setters run.
	 */
	public RunPublicationRequestImpl()
		{
		setStartTime(System.currentTimeMillis());
		}

	/**
	 * Takes the start time from the caller instead of reading the clock.
	 */
	public RunPublicationRequestImpl(final long startTime)
		{
		setStartTime(startTime);
		}

	public RunPublicationRequestImpl(final String identifier, final String publication, final byte[] data)
		{
		setStartTime(System.currentTimeMillis());
		setIdentifier(identifier);
		setPublicationName(publication);
		setData(data);

		LOGGER.debug("CONSTRUCTOR: id = " + identifier + " publication = " + publication);
		}

	/**
	 * Copies the target adapter and publication name into the transport properties under the keys
	 * ADAPTER_ID and PUBLICATION_ID.
	 */
	public void populateTransportProperties(final TransportPropertyHelper propertyHelper) throws Exception
		{
		propertyHelper.setProperty("ADAPTER_ID", getTargetAdapter());
		propertyHelper.setProperty("PUBLICATION_ID", getPublicationName());
		}

	/**
	 * Each call returns a separate callback object, but all of them are bound to this request and
	 * write the same m_response field.
	 */
	PublicationRunHelper getPublicationRunHelper()
		{
		return new PublicationRunHelper()
		{
			public Request getRequest()
				{
				return RunPublicationRequestImpl.this;
				}

			// A second call replaces the earlier response after only a warning, so the last
			// response set is the one action returns.
			public void setResponse(final Response response)
				{
				if (getResponse() != null)
					{
					LOGGER.warn("Response was already set to '" + getResponse() + "'");
					}

				RunPublicationRequestImpl.this.m_response = response;
				}
		};
		}

	Response getResponse()
		{
		return m_response;
		}

	/**
	 * Uses a fresh Latch per call; a Latch stays open once released, so reusing one would let
	 * acquire return at once.
	 */
	public Response action(final RequestContext context)
		{
		return action(context, new RequestEventHandlerImpl(getPublicationRunHelper()), new Latch());
		}

	/**
	 * Package-level so the handler and latch can be supplied directly; the handler must release
	 * the latch when the run ends, having recorded either an exception or a response through the
	 * helper.
	 */
	Response action(final RequestContext context, final RequestEventHandler handler, final Sync latch)
		{
		Assert.notNull(context, "RequestContext cannot be null");
		Assert.notNull(handler, "RequestEventHandler cannot be null");
		Assert.notNull(latch, "Latch cannot be null");

		LOGGER.debug("action: RequestContext = " + context.toString() + " handler = " + handler.toString());

		Publication publication;

		try
			{
			final PublicationFactory publicationFactory = context.getPublicationFactory();
			// An unknown name returns an UnknownPublicationResponse before any context is created,
			// so nothing needs discarding on that path.
			publication = publicationFactory.getPublication(getPublicationName());
			}
		catch (final PublicationFactory.UnknownPublicationException exp)
			{
			LOGGER.error(exp.getMessage());
			return new UnknownPublicationResponse(this, getPublicationName(), exp.getMessage());
			}

		final PublicationContext publicationContext = publication.createContextFor(getIdentifier());

		try
			{
			final Engine engine = context.getEngine();

			// All handler settings are made before the engine is given the handler.
			handler.setContext(publicationContext);
			handler.setLatch(latch);
			handler.setPublication(publication);
			handler.setIdentifier(getIdentifier());
			handler.setData(getData());
			handler.setEngine(engine);

			engine.setEventHandler(handler);
			try
				{
				try
					{
					LOGGER.debug("Starting system ...");

					// An IOException from starting returns an EngineStartupFailureResponse at
					// once; the finally blocks still remove the handler and discard the context.
					handler.go();

					LOGGER.debug("System started");
					}
				catch (final IOException exp)
					{
					m_errorString = "Unable to start engine: " + exp.getMessage();

					LOGGER.error(m_errorString);
					exp.printStackTrace();

					return new EngineStartupFailureResponse(this, m_errorString);
					}

				try
					{
					LOGGER.debug("Waiting for latch to be opened ...");

					latch.acquire();  // blocks until the handler releases the latch

					LOGGER.debug("Latch opened");

					// An exception reported by the handler takes precedence over any response it
					// also set.
					if (handler.thrownException())
						{
						final Exception exp = handler.getException();
						m_errorString = "Handler returned an exception: " + exp.getMessage();

						LOGGER.error(m_errorString);

						return new ErrorInProcessingResponse(this, m_errorString);
						}

					// A null field here means the latch was released without setResponse having
					// been called.
					if (m_response == null)
						{
						LOGGER.error("The handler did not set a response");

						return new ErrorInProcessingResponse(this);
						}
					else
						{
						return m_response;
						}
					}
				catch (final InterruptedException exp)
					{
					// Interruption while waiting ends the request with a
					// RequestInterruptedResponse; nothing here tells the running handler to stop.
					m_errorString = "The request was interrupted: " + exp.getMessage();

					LOGGER.error(m_errorString);

					return new RequestInterruptedResponse(this, m_errorString);
					}
				}
			finally
				{
				// Runs on every return path after registration, including startup failure and
				// interruption.
				engine.removeEventHandler(handler);
				LOGGER.debug("Removed EventHandler from engine");
				}
			}
		finally
			{
			// Outermost, so the context is discarded even if fetching the engine or wiring the
			// handler throws.
			publicationContext.discard();
			}
		}

	public void setPublicationName(String name)
		{
		m_publicationName = name;
		}

	public String getPublicationName()
		{
		return m_publicationName;
		}

	public void setData(final byte[] data)
		{
		m_data = data;
		}

	public byte[] getData()
		{
		return m_data;
		}

	public String toString()
		{
		final StringBuffer buffer = new StringBuffer();
		buffer.append("RunPublicationRequest[");
		buffer.append("id=");
		buffer.append(getIdentifier());
		buffer.append(",");
		buffer.append("publication=");
		buffer.append(getPublicationName());
		buffer.append(",targetAdapter=");
		buffer.append(getTargetAdapter());
		buffer.append(']');
		return buffer.toString();
		}

///////////////////////////////////////////////////////////////////////////////////////////////
// Fields

	private String m_publicationName;

	private byte[] m_data;

	/**
	 * Holds the text of the latest failure recorded by action, besides passing it into the error
	 * response.
	 */
	private String m_errorString;

	/**
	 * Written through the run helper's setResponse and read by action after the latch opens.
	 */
	Response m_response = null;

	}
