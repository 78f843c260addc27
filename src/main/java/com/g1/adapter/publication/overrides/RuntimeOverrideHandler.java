package com.g1.adapter.publication.overrides;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The overrides of one run: the one that is its input, and all that are removed with it.
 */
public class RuntimeOverrideHandler {

	public void addRuntimeOverride(AbstractOverride override) {
		m_overrides.add(override);
	}

	public void setInputOverride(InputOverrideImpl override) {
		m_inputOverride = override;
	}

	public InputOverrideImpl getInputOverride() {
		return m_inputOverride;
	}

	public void discard() {
		for (Iterator iter = m_overrides.iterator(); iter.hasNext();) {
			((AbstractOverride) iter.next()).discard();
		}
	}

	private final List m_overrides = new ArrayList();
	private InputOverrideImpl m_inputOverride;
}
