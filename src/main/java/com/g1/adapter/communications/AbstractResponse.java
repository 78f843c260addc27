/*
 * Base response that records the identifier of the request it answers, a status that starts as
 * ERROR, engine messages, timing and a list of collected output files. getResultsHandler hands out
 * a callback; each print, journal or dij call on it reads the named file fully into memory as a
 * DataSink and appends it to m_results. extractData later replays those sinks in the order they
 * were added, and each sink's type chooses which method of the caller's DataSinkHandler receives
 * its status, id and bytes. Problems finding or reading the file are recorded as a DataSinkStatus
 * rather than thrown, and a sink's data is null unless its status is OK.
 */
package com.g1.adapter.communications;

import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;
import com.g1.adapter.Request;
import com.g1.adapter.Response;
import com.g1.spring.util.Assert;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for responses.
 */
public abstract class AbstractResponse implements Response {
	/**
	 * Keeps only the request's identifier, not the request itself; a null request throws
	 * NullPointerException here.
	 */
	protected AbstractResponse(Request inReplyTo) {
		m_inReplyTo = inReplyTo.getIdentifier();
	}

	/**
	 * Dispatches through DataSinkType.handle, so each result reaches handler.print, journal or dij
	 * according to the callback that collected it. An empty result list just logs and returns.
	 */
	public void extractData(DataSinkHandler handler) {
		Assert.notNull(handler, "Handler cannot be null");

		LOGGER.debug("Extracting data from response: # results = "
				+ m_results.size());

		for (Iterator iter = m_results.iterator(); iter.hasNext();) {
			DataSink sink = (DataSink) iter.next();
			sink.getType().handle(handler, sink);
		}

		LOGGER.debug("Data extraction from response complete");
	}

	/**
	 * Each call creates a new anonymous handler, but every one of them appends to this response's
	 * single m_results list.
	 */
	public Publication.ResultsHandler getResultsHandler() {
		return new Publication.ResultsHandler() {
			public void print(String id, File file) {
				addResult(DataSinkType.PRINT, id, file);
			}

			public void journal(String id, File file) {
				addResult(DataSinkType.JOURNAL, id, file);
			}

			public void dij(String id, File file) {
				addResult(DataSinkType.DIJ, id, file);
			}
		};
	}

	/**
	 * The file is read synchronously inside the DataSinkImpl constructor, so its contents are
	 * captured at collection time; later changes to the file do not reach extractData.
	 */
	void addResult(DataSinkType type, String id, File file) {
		Assert.notNull(file, "File cannot be null");

		LOGGER.debug("COLLECTING " + type + " data '" + id + "' from file '"
				+ file.getAbsolutePath() + "'");

		DataSink sink = new DataSinkImpl(id, type, file);
		LOGGER.debug("Collect " + type + " data complete: " + sink);

		m_results.add(sink);
	}

	/**
	 * Type-safe enumeration whose constants carry their own dispatch. Each of the three constants
	 * calls the DataSinkHandler method of the same name.
	 */
	static abstract class DataSinkType extends org.apache.commons.lang.enums.Enum {
		private DataSinkType(String type) {
			super(type);
		}

		/**
		 * Returns the bare name, such as PRINT, instead of the commons-lang default form, so log
		 * lines show just the type.
		 */
		public String toString() {
			return getName();
		}

		public abstract void handle(DataSinkHandler handler, DataSink sink);

		static final DataSinkType PRINT = new DataSinkType("PRINT") {
			public void handle(DataSinkHandler handler, DataSink sink) {
				handler.print(sink.getStatus(), sink.getId(), sink.getData());
			}
		};

		static final DataSinkType JOURNAL = new DataSinkType("JOURNAL") {
			public void handle(DataSinkHandler handler, DataSink sink) {
				handler.journal(sink.getStatus(), sink.getId(), sink.getData());
			}
		};

		static final DataSinkType DIJ = new DataSinkType("DIJ") {
			public void handle(DataSinkHandler handler, DataSink sink) {
				handler.dij(sink.getStatus(), sink.getId(), sink.getData());
			}
		};
	}

	/**
	 * Callback supplied by the consumer of the response; the data argument is null whenever the
	 * status is not OK.
	 */
	public static interface DataSinkHandler {
		void print(DataSinkStatus status, String id, byte[] data);

		void journal(DataSinkStatus status, String id, byte[] data);

		void dij(DataSinkStatus status, String id, byte[] data);
	}

	interface DataSink extends Serializable {
		DataSinkType getType();

		String getId();

		DataSinkStatus getStatus();

		byte[] getData();
	}

	static class DataSinkImpl implements DataSink {
		/**
		 * Rejects an id without text, then loads the file at once. The status starts as EMPTY and
		 * readFromFile overwrites it.
		 */
		DataSinkImpl(String id, DataSinkType type, File file) {
			Assert.hasText(id, "Alias cannot be empty");
			Assert.notNull(type, "Type cannot be null");
			Assert.notNull(file, "File cannot be null");

			m_id = id;
			m_type = type;

			LOGGER.debug("CONSTRUCTOR: " + toString());

			// and attempt to read in from file
			readFromFile(file);
		}

		private void setStatus(DataSinkStatus status) {
			Assert.notNull(status, "Status cannot be null");
			m_status = status;
		}

		public DataSinkStatus getStatus() {
			return m_status;
		}

		public String getId() {
			return m_id;
		}

		public DataSinkType getType() {
			return m_type;
		}

		public byte[] getData() {
			return m_data;
		}

		/**
		 * Chooses one status. A missing or zero-length file gives EMPTY, a file over
		 * Integer.MAX_VALUE bytes gives TOO_LARGE because Java arrays are indexed by int, and
		 * anything else is read whole. For example, a 2,147,483,648-byte file is rejected, while a
		 * 10-byte file yields a 10-byte array with status OK.
		 */
		private void readFromFile(File file) {
			// check for existence
			if (!file.exists()) {
				LOGGER.error("File '" + file.getAbsolutePath() + "' not found");
				setStatus(DataSinkStatus.EMPTY);

			} else if (file.length() == 0) {
				LOGGER.error("File '" + file.getAbsolutePath() + "' is empty");
				setStatus(DataSinkStatus.EMPTY);

			} else if (file.length() > Integer.MAX_VALUE) {
				// too big to read into a single array
				LOGGER.error("File '" + file.getAbsolutePath()
						+ "' too large to process");
				setStatus(DataSinkStatus.TOO_LARGE);

			} else {
				try {
					DataInputStream in = new DataInputStream(
							new BufferedInputStream(new FileInputStream(file)));

					// The cast cannot overflow here because the branch above excluded lengths over
					// Integer.MAX_VALUE.
					byte[] data = new byte[(int) file.length()];

					try {
						// readFully either fills the whole array or throws, landing in the
						// IOException branch; an EOFException arises if the file shrank after its
						// length was taken.
						in.readFully(data);

					} finally {
						// Closed in finally so the stream is released even when readFully throws.
						in.close();
					}

					// read data in successfully
					m_data = data;
					setStatus(DataSinkStatus.OK);

					LOGGER.debug("readFromFile successful: length = "
							+ file.length() + " name = " + file.getName());

				} catch (FileNotFoundException e) {
					// Reached when opening fails even though the existence check passed, for
					// example if the file was removed in between. This gives NOT_FOUND, whereas a
					// file missing up front gives EMPTY.
					LOGGER.error("File not found '" + file.getAbsolutePath()
							+ "'");
					setStatus(DataSinkStatus.NOT_FOUND);

				} catch (IOException e) {
					LOGGER.error("Unable to read file '"
							+ file.getAbsolutePath() + "' error: " + e);
					setStatus(DataSinkStatus.READ_ERROR);
				}
			}
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("DataSinkImpl[id=");
			buffer.append(m_id);
			buffer.append(",type=");
			buffer.append(m_type);
			buffer.append(",length=");
			// Reports length 0 when no data was loaded.
			buffer.append(m_data == null ? 0 : m_data.length);
			buffer.append(",status=");
			buffer.append(m_status);
			buffer.append("]");

			return buffer.toString();
		}

		private final String m_id;
		private final DataSinkType m_type;
		private byte[] m_data = null;
		private DataSinkStatus m_status = DataSinkStatus.EMPTY;

		private static final Log LOGGER = LogFactory
				.getLog(DataSinkImpl.class);
	}

	/**
	 * Outcome of loading a result file. The stored codes drop the underscore, so NOT_FOUND carries
	 * the name NOTFOUND and TOO_LARGE carries TOOLARGE.
	 */
	public static class DataSinkStatus extends org.apache.commons.lang.enums.Enum {
		private DataSinkStatus(String code) {
			super(code);
		}

		public static final DataSinkStatus OK = new DataSinkStatus("OK");
		public static final DataSinkStatus NOT_FOUND = new DataSinkStatus(
				"NOTFOUND");
		public static final DataSinkStatus READ_ERROR = new DataSinkStatus(
				"READERROR");
		public static final DataSinkStatus EMPTY = new DataSinkStatus("EMPTY");
		public static final DataSinkStatus TOO_LARGE = new DataSinkStatus(
				"TOOLARGE");
	}
	
	/**
	 * @see com.g1.adapter.Response#getInReplyTo()
	 */
	public final String getInReplyTo() {
		return m_inReplyTo;
	}

	/**
	 * @see com.g1.adapter.Response#getRespondingAdapter()
	 */
	public final String getRespondingAdapter() {
		return m_adapterId;
	}
	
	/**
	 * Set the responding adapter.
	 * 
	 * @param adapterId
	 */
	public final void setRespondingAdapter(String adapterId) {
		m_adapterId = adapterId;
	}

	/**
     *@see com.g1.adapter.Response#getStartTime()
	 */
	public long getStartTime() {
		return m_startTime;
	}

	/**
     *@see com.g1.adapter.Response#setStartTime(long)
     */
    public void setStartTime(long time)
    {
        m_startTime = time;
    }

    /**
     *@see com.g1.adapter.Response#getFinishTime()
     */
	public long getFinishTime() {
		return m_finishTime;
	}

    /**
     *@see com.g1.adapter.Response#setFinishTime(long)
     */
	public void setFinishTime(long time) {
		m_finishTime = time;
	}

	/**
	 * Returns ERROR until setStatus is called, so a response never completed reads as a failure.
	 */
	public Response.StatusEnum getStatus() {
		return m_status;
	}

    public void setStatus(Response.StatusEnum status) {
        Assert.notNull(status, "Status cannot be null");
        m_status = status;
    }

	public String getStatusMessage() {
		return m_statusMessage;
	}
	

	public void setStatusMessage(String statusMessage) {
		Assert.notNull(statusMessage, "StatusMessage cannot be null");
		m_statusMessage = statusMessage;
	}
	
	public void addMessage(EngineMessage message) {
		Assert.notNull(message, "Message cannot be null");
		m_messages.add(message);
	}

	/**
	 * Returns the live list, so a caller that modifies it changes this response's messages.
	 */
	public ArrayList getMessages() {
		return m_messages;
	}

	/**
	 * Uses ArrayList's bracketed, comma-separated form, with each EngineMessage rendered by its
	 * own toString.
	 */
	public String getMessagesAsString() {
		return m_messages.toString();
	}
	
	private Response.StatusEnum m_status = Response.StatusEnum.ERROR;
	private String m_statusMessage  = "";
	private final ArrayList m_messages = new ArrayList();
	private long m_startTime;
	private long m_finishTime;
	private final String m_inReplyTo;
	private String m_adapterId;
	/**
	 * Protected so subclasses can reach the collected DataSinks directly; addResult fills it here.
	 */
	protected final ArrayList m_results = new ArrayList();

	private static final Log LOGGER = LogFactory.getLog(AbstractResponse.class);
}
