/*
 * Response for a publication run, exposing its messages as a list or string and a status message.
 */
package com.g1.adapter.communications.composition;

import com.g1.adapter.Response;

import java.util.ArrayList;

public interface RunPublicationResponse extends Response
	{
	public ArrayList getMessages();
	public String getMessagesAsString();

	public void setStatusMessage(String statusMessage);
	public String getStatusMessage();
	}
