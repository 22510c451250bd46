package com.st.stellar.component;

import org.eclipse.emf.ecore.EObject;

/**
 * Root of every component model: its name and the id of the wizard extension that configures it.
 */
public interface Component extends EObject {

	String getName();

	void setName(String value);

	/**
	 * Holds a wizard registry key, as the sample's wizard id.
	 */
	String getWizard();

	void setWizard(String value);
}
