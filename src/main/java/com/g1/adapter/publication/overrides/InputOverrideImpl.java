package com.g1.adapter.publication.overrides;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The input data file of a run.
 */
public class InputOverrideImpl extends AbstractOverride {

	public InputOverrideImpl(File file) {
		super(file);
	}

	public void writeData(byte[] data) throws IOException {
		Files.write(getFile().toPath(), data);
	}
}
