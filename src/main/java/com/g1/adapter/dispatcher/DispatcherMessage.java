package com.g1.adapter.dispatcher;

import java.io.Serializable;

/**
 * A message that adapters exchange through the dispatcher.
 */
public interface DispatcherMessage extends Serializable {
}
