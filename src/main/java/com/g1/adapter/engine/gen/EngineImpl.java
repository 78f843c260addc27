package com.g1.adapter.engine.gen;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drives the engine program. The program is started by the given command with the publication
 * file as its last argument. It prints "PORT n", the port on this machine where it takes jobs,
 * then "READY", then one message a line: "TYPE PREFIX CODE TEXT". A job is sent over the
 * connection to that port as the lines of a composite command.
 */
public class EngineImpl implements Engine {

	public EngineImpl(String[] command, File spoolDirectory) {
		m_command = command;
		m_spoolDirectory = spoolDirectory;
	}

	public synchronized void start(final Publication publication, File publicationFile) throws IOException {
		// a connection to an earlier program is of no use to this one
		m_connection.close();

		String[] command = new String[m_command.length + 1];
		System.arraycopy(m_command, 0, command, 0, m_command.length);
		command[m_command.length] = publicationFile.getAbsolutePath();

		LOGGER.debug("Starting engine with '" + publicationFile + "'");
		final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		m_process = process;
		m_currentPublication = publication;

		Thread reader = new Thread(new Runnable() {
			public void run() {
				readOutput(process, publication);
			}
		}, "Engine output");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Hands each line the program prints to the handler, then tells it that the program halted.
	 */
	private void readOutput(Process process, Publication publication) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] words = line.split(" ", 4);
				Engine.EventHandler handler = m_handler;
				if (words[0].equals("PORT")) {
					m_connection.m_port = Integer.parseInt(words[1]);
				} else if (handler == null) {
					LOGGER.warn("No handler for engine output: " + line);
				} else if (words[0].equals("READY")) {
					handler.ready(this, publication);
				} else if (words.length == 4) {
					handler.message(this, new EngineMessage(words[1], words[2], words[3],
							EngineMessage.EngineMessageType.getEnum(words[0])));
				} else {
					LOGGER.warn("Unknown engine output: " + line);
				}
			}
			process.waitFor();
		} catch (Exception exception) {
			LOGGER.error("Engine output cannot be read", exception);
		}

		LOGGER.debug("Engine halted");
		Engine.EventHandler handler = m_handler;
		// a program that has been replaced already is not reported
		if ((handler != null) && (process == m_process)) {
			handler.halted(this);
		}
	}

	public boolean isRunning() {
		return (m_process != null) && m_process.isAlive();
	}

	public Publication getCurrentPublication() {
		return m_currentPublication;
	}

	public void stop() {
		if (m_process != null) {
			LOGGER.debug("Stopping engine");
			m_process.destroy();
		}
	}

	public void send(Command command) throws IOException {
		m_connection.write(command + "\n");
	}

	public void close() throws IOException {
		m_connection.close();
	}

	public Connection getConnection() {
		return m_connection;
	}

	public CommandFactory getCommandFactory() {
		return m_commandFactory;
	}

	public File getSpoolDirectory() {
		return m_spoolDirectory;
	}

	public void setEventHandler(Engine.EventHandler handler) {
		m_handler = handler;
	}

	public void removeEventHandler(Engine.EventHandler handler) {
		if (m_handler == handler) {
			m_handler = null;
		}
	}

	/**
	 * The connection to the program's port on this machine, opened by the first write after it
	 * was closed.
	 */
	public static class Connection {
		synchronized void write(String text) throws IOException {
			if (m_socket == null) {
				m_socket = new Socket(InetAddress.getLoopbackAddress(), m_port);
				m_writer = new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8");
			}
			m_writer.write(text);
			m_writer.flush();
		}

		public synchronized void close() throws IOException {
			if (m_socket != null) {
				try {
					m_socket.close();
				} finally {
					m_socket = null;
				}
			}
		}

		private volatile int m_port;
		private Socket m_socket;
		private Writer m_writer;
	}

	private final String[] m_command;
	private final File m_spoolDirectory;
	private final CommandFactory m_commandFactory = new CommandFactory();
	private final Connection m_connection = new Connection();
	private volatile Process m_process;
	private volatile Publication m_currentPublication;
	private volatile Engine.EventHandler m_handler;

	private static final Log LOGGER = LogFactory.getLog(EngineImpl.class);
}
