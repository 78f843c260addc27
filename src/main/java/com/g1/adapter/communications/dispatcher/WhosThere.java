/*
 * Marker dispatcher message declaring nothing beyond what DispatcherMessage declares.
 */
package com.g1.adapter.communications.dispatcher;

import com.g1.adapter.dispatcher.DispatcherMessage;

public interface WhosThere extends DispatcherMessage
	{
	}
