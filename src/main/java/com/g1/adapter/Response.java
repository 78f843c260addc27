package com.g1.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to a {@link Request}.
 */
public interface Response extends Serializable {

	StatusEnum getStatus();

	void setStatus(StatusEnum status);

	long getStartTime();

	void setStartTime(long time);

	long getFinishTime();

	void setFinishTime(long time);

	/**
	 * @return the identifier of the request this answers
	 */
	String getInReplyTo();

	String getRespondingAdapter();

	void addMessage(EngineMessage message);

	ArrayList getMessages();

	void setStatusMessage(String statusMessage);

	/**
	 * @return a handler that adds the outputs of a run to this response
	 */
	Publication.ResultsHandler getResultsHandler();

	public static class StatusEnum extends org.apache.commons.lang.enums.Enum {
		private StatusEnum(String name) {
			super(name);
		}

		public static final StatusEnum OK = new StatusEnum("OK");
		public static final StatusEnum ERROR = new StatusEnum("ERROR");
	}
}
