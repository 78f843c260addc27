/*
 * Dispatcher message that implements WhosThere but also carries one adapter id, fixed at
 * construction and shown in toString; no null check is made.
 */
package com.g1.adapter.communications.dispatcher;

public class AreYouThereImpl implements WhosThere
	{
	public AreYouThereImpl(final String adapterId)
		{
		m_adapterId = adapterId;
		}

	public String getAdapterId()
		{
		return m_adapterId;
		}

	public String toString()
		{
		StringBuffer buffer = new StringBuffer();

		buffer.append("AreYouThereImpl");
		buffer.append("[");
		buffer.append("adapterId=");
		buffer.append(getAdapterId());
		buffer.append("]");

		return buffer.toString();
		}

	private final String m_adapterId;
	}
