/*
 * Mutable IAmLeaving holding the id given to setId; getId returns null until then.
 */
package com.g1.adapter.communications.dispatcher;

import java.io.Serializable;

public class IAmLeavingImpl implements IAmLeaving
	{
	public IAmLeavingImpl()
		{}

	public void setId(final Serializable id)
		{
		m_id = id;
		}

	public Serializable getId()
		{
		return m_id;
		}

	private Serializable m_id;
	}
