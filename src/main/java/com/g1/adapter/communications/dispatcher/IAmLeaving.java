/*
 * Dispatcher message whose only content is a serializable id.
 */
package com.g1.adapter.communications.dispatcher;

import com.g1.adapter.dispatcher.DispatcherMessage;

import java.io.Serializable;

public interface IAmLeaving extends DispatcherMessage
	{
	public Serializable getId();
	}
