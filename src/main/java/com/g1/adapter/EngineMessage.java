package com.g1.adapter;

import java.io.Serializable;

/**
 * One message that the engine printed: a prefix, a code whose last letter tells its severity
 * (I, W or A), its text and its type.
 */
public class EngineMessage implements Serializable {

	public EngineMessage(String prefix, String code, String messageString, EngineMessageType type) {
		m_prefix = prefix;
		m_code = code;
		m_messageString = messageString;
		m_type = type;
	}

	public String getPrefix() {
		return m_prefix;
	}

	public String getCode() {
		return m_code;
	}

	public String getMessageString() {
		return m_messageString;
	}

	public EngineMessageType getType() {
		return m_type;
	}

	public String toString() {
		return m_prefix + m_code + " " + m_messageString;
	}

	/**
	 * SUCCESS and FAILURE end a job; every other message is OTHER.
	 */
	public static class EngineMessageType extends org.apache.commons.lang.enums.Enum {
		private EngineMessageType(String name) {
			super(name);
		}

		public static EngineMessageType getEnum(String name) {
			return (EngineMessageType) getEnum(EngineMessageType.class, name);
		}

		public static final EngineMessageType SUCCESS = new EngineMessageType("SUCCESS");
		public static final EngineMessageType FAILURE = new EngineMessageType("FAILURE");
		public static final EngineMessageType OTHER = new EngineMessageType("OTHER");
	}

	private final String m_prefix;
	private final String m_code;
	private final String m_messageString;
	private final EngineMessageType m_type;
}
