package com.st.stellar.wizard.engine.model;

import com.st.stellar.component.Component;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * A function of the wizard page that runs one of the page's browser functions.
 */
public class WizardBrowserFunction implements FunctionType {

	private final String function;
	private final String path;
	private final BrowserFunction browserFunction;

	public WizardBrowserFunction(String function, String path, Component component,
			BrowserFunction browserFunction) {
		this.function = function;
		this.path = path;
		this.browserFunction = browserFunction;
	}

	@Override
	public String getFunction() {
		return function;
	}

	@Override
	public String getPathToProperty() {
		return path;
	}

	/**
	 * Runs the browser function with the arguments, as a call from the page's script would.
	 */
	@Override
	public Object execute(EObject property, Object[] arguments) {
		// This calls the Java side directly, so no script runs in the browser and property is
		// ignored; the result is whatever the browser function returns.
		return browserFunction.function(arguments);
	}
}
