/*
 * Holds the addressing and timing data that requests share: an identifier, the adapter the request
 * targets, the manager to reply to, and start and finish times that stay at zero until set.
 */
package com.g1.adapter.communications;

import com.g1.adapter.Request;

/**
 * Base class for requests.
 */
public abstract class AbstractRequest implements Request {
	/**
	 * Defaults the target to the ANY marker, so isForAnyAdapter is true until setTargetAdapter
	 * names another adapter.
	 */
	protected AbstractRequest() {
		// target any adapter by default
		setAnyAdapter();
	}
	
	public void setIdentifier(String id){
		m_identifier = id;
	}
	
	public String getIdentifier() {
		return m_identifier;
	}
	
	public void setAnyAdapter() {
		setTargetAdapter("ANY");
	}

	public boolean isForAnyAdapter() {
		// The literal is the receiver of equals, so a null target yields false instead of
		// throwing.
		return "ANY".equals(getTargetAdapter());
	}
	
	public void setTargetAdapter(String id) {
		m_targetAdapter = id;
	}
	
	public String getTargetAdapter() {
		return m_targetAdapter;
	}
	
	public void setReplyToManager(String id) {
		m_managerId = id;
	}
	
	public String getReplyToManager() {
		return m_managerId;
	}

    public long getStartTime()
    {
        return m_startTime;
    }

    public void setStartTime(long time)
    {
        m_startTime = time;

    }

    public long getFinishTime()
    {
        return m_finishTime;
    }

    public void setFinishTime(long time)
    {
        m_finishTime = time;

    }

	private long m_startTime;
	private long m_finishTime;
	private String m_identifier;
	private String m_targetAdapter;
	private String m_managerId;

}
