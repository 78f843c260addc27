package com.g1.adapter;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * The files and commands of one request's run of a publication.
 */
public interface PublicationContext {

	void writeInputFile(byte[] data) throws IOException;

	/**
	 * Adds the commands of a run to the list.
	 */
	void createRuntimeCommands(CommandFactory factory, List commands);

	/**
	 * Adds the commands of a run built from the definitions to the list.
	 */
	void createDynamicRuntimeCommands(Engine engine, CommandFactory factory, List commands);

	/**
	 * Hands each output of the run to the handler.
	 */
	void collectRuntimeResults(Publication.ResultsHandler handler);

	/**
	 * Removes the files of the run.
	 */
	void discard();

	void setpubXDefs(Collection definitions);

	void setoutputXDefs(Collection definitions);

	void setpjdijDefs(Collection definitions);

	void setreferencedData(String path);

	void setsubstitutionString(String value);
}
