/*
 * Stateless WhosThere message; toString always yields WhosThere[].
 */
package com.g1.adapter.communications.dispatcher;

public class WhosThereImpl implements WhosThere
	{
	public String toString()
		{
		StringBuffer buffer = new StringBuffer();

		buffer.append("WhosThere");
		buffer.append("[");
		buffer.append("]");

		return buffer.toString();
		}
	}
