package com.st.stellar.wizard.engine.model;

import org.eclipse.emf.ecore.EObject;

/**
 * A function of the wizard page called on a property path.
 */
public interface FunctionType {

	String getFunction();

	String getPathToProperty();

	/**
	 * Implementations may ignore property, as WizardBrowserFunction does.
	 */
	Object execute(EObject property, Object[] arguments);
}
