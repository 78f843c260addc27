package com.g1.adapter;

import java.util.Iterator;
import java.util.List;

/**
 * Builds the engine's commands. A command is a keyword and its value on one line; a composite
 * command is a whole job, its commands followed by RUN.
 */
public class CommandFactory {

	public Command createCommand(String keyword, String value) {
		return new Command(keyword + " " + value);
	}

	public Command createCompositeCommand(List commands) {
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = commands.iterator(); iter.hasNext();) {
			buffer.append(iter.next()).append('\n');
		}
		return new Command(buffer.append("RUN").toString());
	}
}
