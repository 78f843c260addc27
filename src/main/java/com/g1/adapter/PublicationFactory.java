/*
 * Looks up publications by name, reporting a name it does not know by throwing
 * UnknownPublicationException.
 */
package com.g1.adapter;

/**
 * Gives the publications by name.
 */
public interface PublicationFactory {

	Publication getPublication(String name) throws UnknownPublicationException;

	public static class UnknownPublicationException extends Exception {
		public UnknownPublicationException(String message) {
			super(message);
		}
	}
}
