package com.st.stellar.component.sample;

import com.st.stellar.wizard.engine.ui.editors.OpenBrowser;

/**
 * The sample component editor's wizard action.
 */
public class OpenSampleWizard extends OpenBrowser {

	@Override
	public boolean canExecute(Object currentObject) {
		return SamplePackage.holdsSample(currentObject);
	}
}
