package com.st.stellar.component.sample;

import com.st.stellar.component.API.ComponentAPI;
import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.editors.ResetWizard;

import org.eclipse.emf.ecore.EAttribute;

/**
 * The sample component editor's reset action: the sample's own attributes go back to their
 * defaults.
 */
public class ResetSampleWizard extends ResetWizard {

	@Override
	public boolean canExecute(Object currentObject) {
		return OpenSampleWizard.holdsSample(currentObject);
	}

	@Override
	protected void resetValues(Component comp) {
		// getEAttributes lists only the class's own attributes, so inherited ones and references
		// such as the contained output keep their values.
		for (EAttribute attribute : comp.eClass().getEAttributes()) {
			comp.eUnset(attribute);
		}
		ComponentAPI.resetConfigurator(comp);
	}
}
