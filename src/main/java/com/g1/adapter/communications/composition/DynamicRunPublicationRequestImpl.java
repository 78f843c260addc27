/*
 * Runs a named publication on an engine for one request and blocks until a response arrives. The
 * public action(context) first loads the publication and output definitions from XML files through
 * Spring's XmlBeanFactory; the other public action takes already built definitions. Both then
 * build or accept an event handler and a Sync and enter the core action. The core action looks up
 * the publication, writes attached data to a spool file when no referenced data was given, fills
 * the publication context and the handler, registers the handler on the engine, calls go() and
 * waits on the latch. The handler returns its result through the helper, which stores m_response;
 * each failure maps to its own error Response.
 */
package com.g1.adapter.communications.composition;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.g1.adapter.DynamicDefinition;
import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.PublicationFactory;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.adapter.communications.AbstractRequest;
import com.g1.adapter.publication.context.PublicationContextImpl;
import com.g1.adapter.publication.overrides.AbstractOverride;
import com.g1.adapter.publication.overrides.InputOverrideImpl;
import com.g1.spring.util.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.UrlResource;

public class DynamicRunPublicationRequestImpl extends AbstractRequest implements DynamicRunPublicationRequest {

	/**
	 * Not final, so setLog can replace the logger for every instance of this class.
	 */
	private static Log                LOGGER = LogFactory.getLog(DynamicRunPublicationRequestImpl.class);
  
	public DynamicRunPublicationRequestImpl() {
		setStartTime(System.currentTimeMillis());
	}
	
	public DynamicRunPublicationRequestImpl(long startTime) {
		setStartTime(startTime);
	}
	
	public DynamicRunPublicationRequestImpl(String identifier, String publication, byte[] data) {
		setStartTime(System.currentTimeMillis());
		setIdentifier(identifier);
		setPublicationName(publication);
		setData(data);
	}
	
	/**
	 * Only the target adapter and the publication name go out as transport properties; the
	 * identifier, data and definition paths are not sent.
	 */
	public void populateTransportProperties(Request.TransportPropertyHelper helper) throws Exception {
		helper.setProperty("ADAPTER_ID",                     getTargetAdapter());
		helper.setProperty("PUBLICATION_ID",                 getPublicationName());
      
	}
   
	/**
	 * Each call returns a new helper, but all helpers write this request's m_response field. That
	 * shared field is how the handler hands back a result that the blocked action() returns once
	 * the latch opens.
	 */
	PublicationRunHelper getPublicationRunHelper() {
		return new PublicationRunHelper() {
			public Request getRequest() {
				return DynamicRunPublicationRequestImpl.this;
			}
			// A second call logs a warning but still overwrites the earlier response, so the last
			// call wins.
			public void setResponse(Response response) {
				// getResponse() should be null here
				if( getResponse() != null ) {
					LOGGER.warn("Response was already set to '"+getResponse()+"'");
				}
				m_response = response;
			}
		};
	}
	
	Response getResponse() {
		return m_response;
	}
   
	/**
	 * Skips XML loading. Both definitions must be non-null: the core action dereferences them, and
	 * a NullPointerException there ends in the catch-all ErrorInProcessingResponse.
	 */
	public Response action( final RequestContext context, DynamicRunPublicationRequest.RequestEventHandler handler, DynamicDefinition publicationDefinition, DynamicDefinition outputDefinition, final Sync latch ) {
		m_publicationDefinitionObj = publicationDefinition;
		m_outputDefinitionObj = outputDefinition;
		return action(context, handler, latch);
	}

	public Response action( final RequestContext context )  {
		
		// read the publication and output definitions from their XML files
		try {
			// The publication definition path and the output definition path must be set
			// beforehand. The publication definition loads first, so if it fails the output
			// definition is never read.
			m_publicationDefinitionObj =  getPublicationDefinitionFromXML();
			m_outputDefinitionObj =  getOutputDefinitionFromXML();
		} catch (MalformedURLException exp) {
			// XML parsing error
			String errorString = "Error processing definition XML: " + exp.getMessage();
			LOGGER.error(errorString);
			exp.printStackTrace();
			return new XmlParsingFailure(this, errorString);
		} catch (FileNotFoundException exp) {
			// definition file missing or unreadable
			String errorString = "File not found or unreadable: " + exp.getMessage();
			LOGGER.error(errorString);
			exp.printStackTrace();
			return new XmlParsingFailure(this, errorString);
		} catch (Exception exp) { //catching all other parsing errors
			return new XmlParsingFailure(this, exp.getMessage());	
		}
		
		// A new Latch is created per call. It starts closed, so the acquire further down blocks
		// until the handler releases it.
		return action(context, new DynamicRequestEventHandlerImpl(getPublicationRunHelper()), new Latch());
	}
   
	Response action( final RequestContext context, DynamicRunPublicationRequest.RequestEventHandler handler, final Sync latch )  {
		// Check args
		Assert.notNull(context,          "RequestContext cannot be null");
		Assert.notNull(handler,          "RequestEventHandler cannot be null");
		Assert.notNull(latch,            "Latch cannot be null");
      
		LOGGER.debug("action: RequestContext = " + context.toString() + " handler = " + handler.toString());

		// We'll pull the publication from the factory.
		Publication pub = null;
		try {
			// An unknown publication returns before any publication context exists, which is why
			// the discard in the outer finally does not cover this path.
			pub = context.getPublicationFactory().getPublication(getPublicationName());
		} catch (PublicationFactory.UnknownPublicationException exception) {
			LOGGER.error(exception.getMessage());
			return new UnknownPublicationResponse(this, getPublicationName(), exception.getMessage());
		}
		
		// Get the publication context for this request
		final PublicationContext publicationContext = pub.createContextFor(getIdentifier());

		try {
			// Get the engine
			// We'll start cleaning up in a finally block.
			m_Engine = context.getEngine();
      
			LOGGER.debug("Current working directory: " + System.getProperty("user.dir"));
			LOGGER.debug("Publication Definition passed " + getPublicationDefinition());
          
			// If the referenced data was not provided, then we'll write the attached data out
			if ( getReferencedData() != null ) {
				LOGGER.debug("Referenced data passed " + getReferencedData());
			} else {					
			
				// write the data to the file used by the runtime
				LOGGER.debug("Attached data length = " + getData().length);
              
				// The input file is named after the request identifier in the engine's spool directory
				m_inputOverride = new InputOverrideImpl(getRuntimeFile(getIdentifier()));
				// An IOException while writing reaches the outer catch and becomes a
				// WriteDataFailureResponse. Afterwards the referenced data points at this spool
				// file, so the context receives a path in both branches.
				m_inputOverride.writeData(getData());
              
				// set the referenced data to the newly written file
				setReferencedData(m_inputOverride.getFile().getAbsolutePath());
              
				// register the written file with the runtime override handler
				((PublicationContextImpl)publicationContext).getRuntimeOverrideHandler().
				addRuntimeOverride(m_inputOverride);
          
				((PublicationContextImpl)publicationContext).getRuntimeOverrideHandler().
				setInputOverride(m_inputOverride);
			}
          
			LOGGER.debug("Output Definition data passed " + getOutputDefinition());
			LOGGER.debug("Get Substitution String " + getSubstitution());                        
          
			// The handler must be fully wired with context, latch, publication, identifier,
			// definitions and data before go() is called. go() and the engine callbacks rely on
			// this state.
			handler.setContext(publicationContext);
			handler.setLatch(latch);
			handler.setPublication(pub);
			handler.setIdentifier(getIdentifier());
			handler.setPubDefinitions(m_publicationDefinitionObj.getPublicationDefinitions());
			handler.setData(getData());
          
			LOGGER.debug("action: OutputDefinition = " + m_outputDefinitionObj.toString());
          
			// set up the definitions in the publication context for use by the handler when creating the runtime job
              
			// pass XSL Parameters object, not converted to String
			publicationContext.setpubXDefs(handler.getPubDefinitions());	
              
			publicationContext.setoutputXDefs(m_outputDefinitionObj.getOutputHipDefinitions());
          
			publicationContext.setpjdijDefs(m_outputDefinitionObj.getOutputDefinitions());
         
			// At this point the referenced data is either the caller's value or the absolute path
			// of the spool file written above.
			publicationContext.setreferencedData(m_referencedData);
			publicationContext.setsubstitutionString(m_substitutionString);
          
			handler.setEngine(m_Engine);
			// The handler is registered for engine events here. The inner finally removes it on
			// every exit, including the early returns.
			m_Engine.setEventHandler(handler);
          
			try {
				try {
					LOGGER.debug("Starting system ...");
					// If go() fails with an IOException, the request returns an
					// EngineStartupFailureResponse without waiting on the latch. The handler is
					// still removed.
					handler.go();
					LOGGER.debug("System started");
				} catch (IOException exception) {
					String errorString = "Unable to start engine: " + exception.getMessage();
					LOGGER.error(errorString);
					exception.printStackTrace();
					return new EngineStartupFailureResponse(this, errorString);
				}

				try {
					LOGGER.debug("Waiting for latch to be opened ...");
					// Blocks the request thread with no timeout until the handler releases the
					// latch.
					latch.acquire();
					LOGGER.debug("Latch opened");
					
					// A handler exception is checked first, so it wins even if a response was also
					// set.
					if( handler.thrownException() ) {
						Exception exp = handler.getException();
						String errorString = "Handler returned an exception: " + exp.getMessage();
						LOGGER.error(errorString);
						return new ErrorInProcessingResponse(this, errorString);
					}
					// The latch opened but no helper call stored a response, so a generic
					// processing error is returned.
					if( this.m_response == null ) {
						LOGGER.error("The handler did not set a response");
						return new ErrorInProcessingResponse(this);
					}
					return this.m_response;
				} catch (InterruptedException exception) {
					String errorString = "The request was interrupted: " + exception.getMessage();
					LOGGER.error(errorString);
					return new RequestInterruptedResponse(this, errorString);
				}
            	
			} finally {
				m_Engine.removeEventHandler(handler);
				LOGGER.debug("Removed EventHandler from engine");
			}		
		} catch (IOException exp) {
			String errorString = "Unable to write the request related data: " + exp.getMessage();
			LOGGER.error(errorString);
			exp.printStackTrace();
			return new WriteDataFailureResponse(this, errorString);
		} catch (Exception exp) { 
			String errorString = "Error processing request: " + exp.getMessage();
			LOGGER.error(errorString);
			exp.printStackTrace();
			return new ErrorInProcessingResponse(this, errorString);
		} finally {
			// Runs after the inner finally has removed the handler, so the context is discarded on
			// every path once it has been created.
			publicationContext.discard();
		}
	}
   
	/**
	 * Accepts only a readable regular file. Otherwise it throws FileNotFoundException naming the
	 * path. Bean factory errors are rewrapped as plain Exceptions, and the bean named
	 * DynamicDefinitionImpl is cast to DynamicDefinition.
	 */
	private DynamicDefinition getPublicationDefinitionFromXML() throws MalformedURLException, FileNotFoundException, Exception {
		File pubDefFile = new File(m_publicationDefinition);
		if (pubDefFile.isFile() && pubDefFile.canRead()) {
			XmlBeanFactory objFactory = null;
			try {
				objFactory = new XmlBeanFactory(new UrlResource("file:" + m_publicationDefinition));
			} catch (Exception exp) {
				String errorString = "Error processing publication definition XML: " + exp.getMessage();
				LOGGER.error(errorString);
				throw new Exception(errorString);
			}
			return (DynamicDefinition) objFactory.getBean("DynamicDefinitionImpl");
		} else { 
			String errorString = "Publication Definition '" + m_publicationDefinition + "'";
			LOGGER.error(errorString);
			throw new FileNotFoundException(errorString);
		}
	}
   
	/**
	 * Works the same way as the publication loader but for the output definition path; the
	 * missing-file log adds the word unreadable.
	 */
	private DynamicDefinition getOutputDefinitionFromXML() throws MalformedURLException, FileNotFoundException, Exception {
		File outDefFile = new File(m_outputDefinition);
		if (outDefFile.isFile() && outDefFile.canRead()) {
			XmlBeanFactory objFactory = null;
			try {
				objFactory = new XmlBeanFactory(new UrlResource("file:" + m_outputDefinition));
			} catch (Exception exp) {
				String errorString = "Error processing output definition XML: " + exp.getMessage();
				LOGGER.error(errorString);
				throw new Exception(errorString);
			}
			return (DynamicDefinition) objFactory.getBean("DynamicDefinitionImpl");
		} else { 
			String errorString = "Output Definition '" + m_outputDefinition + "'";
			LOGGER.error(errorString +" unreadable");
			throw new FileNotFoundException(errorString);
		}
	}
   
	/**
	 * The file name is the identifier after AbstractOverride.removePunctuation, followed by
	 * _InputData, inside the engine's spool directory. It needs m_Engine to be set first.
	 */
	protected File getRuntimeFile(String identifier ) {
		File newFile = new File(m_Engine.getSpoolDirectory().getAbsolutePath(), AbstractOverride.removePunctuation(identifier)+"_InputData");
		LOGGER.debug("getRuntimeFile returns: " + newFile.toString());
		return newFile;
   }
   
	/**
	 * Data, definitions and status are left out, so the text stays short regardless of payload
	 * size.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DynamicRunPublicationRequestImpl[id=");
		buffer.append(getIdentifier());
		buffer.append(",publication=");
		buffer.append(getPublicationName());
		buffer.append(",targetAdapter=");
		buffer.append(getTargetAdapter());
		buffer.append(']');
		return buffer.toString();
	}   
   
	/**
	 * Static: it swaps the logger for all requests, including ones already in flight.
	 */
	public static void setLog(Log logger) {
		LOGGER = logger;
	}
   
	// This is the logical (or public) name the adapter knows the publication by, rather than the qualified
	//   publication class name.
	public void setPublicationName(String name) {
		m_publicationName = name;
	}
	public String getPublicationName() {
		return m_publicationName;
	}
	public void setData(byte[] data) {
		m_data = data;
	}
	public byte[] getData() {
		return m_data;
	}
	
	   public void setOutputDefinition(String outputDefinition) {
		   m_outputDefinition = outputDefinition;
	   }

	   public String getOutputDefinition() {
		   return m_outputDefinition;
	   }

	   public void setPublicationDefinition(String publicationDefinition) {
		   m_publicationDefinition = publicationDefinition;
	   }
	   public String getPublicationDefinition() {
		   return m_publicationDefinition;
	   }
	   	   
	   public void setReferencedData(String referencedData) {
		   m_referencedData = referencedData;
	   }

	   public String getReferencedData() {
		   return m_referencedData;
	   }

	public void setSubstitution(String substitutionString) {
		m_substitutionString = substitutionString;
	}
 		
	public String getSubstitution() {
		return m_substitutionString;
	}
	
	
	//======================================
	// Request attributes
	//======================================
	private String     m_publicationName;
	private byte[]     m_data = null;
	private String     m_referencedData;
	private String     m_publicationDefinition;
	private String     m_outputDefinition;
	private String     m_substitutionString;
	private DynamicDefinition m_publicationDefinitionObj;
	private DynamicDefinition m_outputDefinitionObj;
	
	/**
	 * Package-private so the anonymous helper can write it; it stays null until the handler calls
	 * setResponse.
	 */
	Response           m_response = null;
	InputOverrideImpl  m_inputOverride = null;	
	private Engine m_Engine;
	
}
