/*
 * Runs one wizard off the caller's thread while it is registered with the plug-in as the active
 * wizard for its key and component. The finally block removes that registration even if the wizard
 * throws, so a later lookup for the same pair starts a new wizard.
 */
package com.st.stellar.wizard.engine.ui.actions;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.ui.Activator;

public class ExternalWizardThread extends Thread {

	private AbstractExternalWizard executable;
	private String key;
	private Component component;

	/**
	 * @param key
	 * @param comp
	 * @param executable
	 */
	public ExternalWizardThread(String key, Component comp, AbstractExternalWizard executable) {
		super();
		this.executable = executable;
		this.key = key;
		this.component = comp;
	}

	@Override
	public void run() {
		Activator.getDefault().setActiveWizard(key, component, executable);
		try {
			executable.run();
		} finally {
			Activator.getDefault().resetActiveWizard(key, component, executable);
		}
	}

}
