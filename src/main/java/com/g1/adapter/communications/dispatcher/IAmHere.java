/*
 * Dispatcher message announcing an id together with a map of publication names to their weights.
 */
package com.g1.adapter.communications.dispatcher;

import com.g1.adapter.dispatcher.DispatcherMessage;

import java.io.Serializable;
import java.util.Map;

public interface IAmHere extends DispatcherMessage
	{
	public Serializable getId();
	public Map getWeightedPublications();
	}
