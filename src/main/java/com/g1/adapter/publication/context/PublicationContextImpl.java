/*
 * Prepares one request's run of a publication. writeInputFile stores the data. One of the two
 * command builders appends engine commands to the caller's list and records each output file it
 * requests. collectRuntimeResults reports those outputs by type, and discard deletes the input,
 * the registered overrides and the outputs. All paths derive from the spool directory and the
 * request id with punctuation removed, so ids that differ only in punctuation share files.
 */
package com.g1.adapter.publication.context;

import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.publication.PublicationDefinition;
import com.g1.adapter.publication.definition.HipDefinition;
import com.g1.adapter.publication.definition.OutputDefinition;
import com.g1.adapter.publication.overrides.AbstractOverride;
import com.g1.adapter.publication.overrides.InputOverrideImpl;
import com.g1.adapter.publication.overrides.RuntimeOverrideHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * One request's run of a publication. Its files are named from the request id in the spool
 * directory; the outputs it asks the engine for are reported once the run succeeded.
 */
public class PublicationContextImpl implements PublicationContext {

	public PublicationContextImpl(String identifier, String publicationName, File spoolDirectory) {
		m_publicationName = publicationName;
		// Example: id order-1 loses its hyphen, giving prefix <spool>/order1 and input file
		// <spool>/order1.input.
		m_filePrefix = new File(spoolDirectory, AbstractOverride.removePunctuation(identifier)).getAbsolutePath();
		m_input = new InputOverrideImpl(new File(m_filePrefix + ".input"));
	}

	public void writeInputFile(byte[] data) throws IOException {
		m_input.writeData(data);
	}

	public void createRuntimeCommands(CommandFactory factory, List commands) {
		// A plain run asks for one PRINT and one JOURNAL output, both named after the publication.
		commands.add(factory.createCommand("INPUT", m_input.getFile().getAbsolutePath()));
		addOutput(factory, commands, "PRINT", m_publicationName);
		addOutput(factory, commands, "JOURNAL", m_publicationName);
	}

	public void createDynamicRuntimeCommands(Engine engine, CommandFactory factory, List commands) {
		// The definition collections must be set before this is called; PUBLICATION commands
		// follow the collection's order, and relative paths are resolved against the working
		// directory.
		for (Iterator iter = m_pubXDefs.iterator(); iter.hasNext();) {
			String path = ((PublicationDefinition) iter.next()).getPath();
			commands.add(factory.createCommand("PUBLICATION", new File(path).getAbsolutePath()));
		}

		InputOverrideImpl input = m_overrides.getInputOverride();
		// An input override set through getRuntimeOverrideHandler takes precedence over the
		// referenced data path.
		String inputPath = (input != null) ? input.getFile().getPath() : m_referencedData;
		commands.add(factory.createCommand("INPUT", new File(inputPath).getAbsolutePath()));

		for (Iterator iter = m_outputXDefs.iterator(); iter.hasNext();) {
			addOutput(factory, commands, "PRINT", ((HipDefinition) iter.next()).getName());
		}
		// The type comes from the definition and is used both as the command keyword and as the
		// file suffix.
		for (Iterator iter = m_pjdijDefs.iterator(); iter.hasNext();) {
			OutputDefinition definition = (OutputDefinition) iter.next();
			addOutput(factory, commands, definition.getType(), definition.getName());
		}
		// SUBSTITUTION is sent only when a value was set.
		if (m_substitutionString != null) {
			commands.add(factory.createCommand("SUBSTITUTION", m_substitutionString));
		}
	}

	/**
	 * Asks the engine for an output of the type (PRINT, JOURNAL or DIJ) in a file of its own.
	 */
	private void addOutput(CommandFactory factory, List commands, String type, String id) {
		// Example: prefix <spool>/order1, type PRINT and id Invoice give
		// <spool>/order1_Invoice.print, so the same name with different types gets different
		// files.
		File file = new File(m_filePrefix + "_" + AbstractOverride.removePunctuation(id) + "." + type.toLowerCase());
		commands.add(factory.createCommand(type, file.getAbsolutePath()));
		// Each output is recorded as {type, id, file} for collect and discard; the list only
		// grows, so building commands twice records outputs twice.
		m_outputs.add(new Object[] {type, id, file});
	}

	/**
	 * Outputs are reported in the order they were requested, without checking that the file
	 * exists.
	 */
	public void collectRuntimeResults(Publication.ResultsHandler handler) {
		for (Iterator iter = m_outputs.iterator(); iter.hasNext();) {
			Object[] output = (Object[]) iter.next();
			String id = (String) output[1];
			File file = (File) output[2];
			if ("PRINT".equals(output[0])) {
				handler.print(id, file);
			} else if ("JOURNAL".equals(output[0])) {
				handler.journal(id, file);
			} else {
				handler.dij(id, file);
			}
		}
	}

	/**
	 * File.delete returns false for a missing file, so outputs the engine never wrote do not stop
	 * the cleanup.
	 */
	public void discard() {
		m_input.discard();
		m_overrides.discard();
		for (Iterator iter = m_outputs.iterator(); iter.hasNext();) {
			((File) ((Object[]) iter.next())[2]).delete();
		}
	}

	/**
	 * Gives callers the handler where they set an input override or register extra files for
	 * discard.
	 */
	public RuntimeOverrideHandler getRuntimeOverrideHandler() {
		return m_overrides;
	}

	public void setpubXDefs(Collection definitions) {
		m_pubXDefs = definitions;
	}

	public void setoutputXDefs(Collection definitions) {
		m_outputXDefs = definitions;
	}

	public void setpjdijDefs(Collection definitions) {
		m_pjdijDefs = definitions;
	}

	public void setreferencedData(String path) {
		m_referencedData = path;
	}

	public void setsubstitutionString(String value) {
		m_substitutionString = value;
	}

	public String toString() {
		return "PublicationContextImpl[" + m_filePrefix + "]";
	}

	private final String m_publicationName;
	private final String m_filePrefix;
	private final InputOverrideImpl m_input;
	private final RuntimeOverrideHandler m_overrides = new RuntimeOverrideHandler();
	private final List m_outputs = new ArrayList();
	private Collection m_pubXDefs;
	private Collection m_outputXDefs;
	private Collection m_pjdijDefs;
	private String m_referencedData;
	private String m_substitutionString;
}
