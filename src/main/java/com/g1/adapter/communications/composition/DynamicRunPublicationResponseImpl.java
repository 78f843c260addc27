/*
 * Concrete response for a dynamic run publication request. It stamps its own start time when built
 * and shows its status and status message in toString. The rest of DynamicRunPublicationResponse
 * comes from AbstractResponse.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Request;
import com.g1.adapter.communications.AbstractResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of DynamicRunPublicationResponse
 */
public class DynamicRunPublicationResponseImpl extends AbstractResponse
				implements DynamicRunPublicationResponse {
	
   private static final Log LOGGER = LogFactory.getLog(DynamicRunPublicationResponseImpl.class);
   
	/**
	 * The start time is set after the superclass constructor runs, so it marks when this response
	 * object was built.
	 */
	public DynamicRunPublicationResponseImpl(Request request) {
		super(request);
		setStartTime(System.currentTimeMillis());
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DynamicRunPublicationResponseImpl[status=");
		buffer.append(getStatus());
		buffer.append("] [statusMessage = ");
		buffer.append(getStatusMessage());
		buffer.append(']');
		return buffer.toString();
	}

	
}
