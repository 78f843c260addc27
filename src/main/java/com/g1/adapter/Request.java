package com.g1.adapter;

import java.io.Serializable;

/**
 * A request that an adapter carries out, giving a {@link Response}.
 */
public interface Request extends Serializable {

	String getIdentifier();

	long getStartTime();

	/**
	 * Sets the properties that route this request to an adapter.
	 */
	void populateTransportProperties(TransportPropertyHelper helper) throws Exception;

	/**
	 * Carries out this request with what the context supplies.
	 */
	Response action(RequestContext context);

	/**
	 * What the adapter supplies to a request that it carries out.
	 */
	public interface RequestContext {
		PublicationFactory getPublicationFactory();

		Engine getEngine();
	}

	/**
	 * Receives the transport properties of a request.
	 */
	public interface TransportPropertyHelper {
		void setProperty(String name, String value) throws Exception;
	}

	/**
	 * A failure while a request was carried out.
	 */
	public static class RequestException extends Exception {
		public RequestException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
