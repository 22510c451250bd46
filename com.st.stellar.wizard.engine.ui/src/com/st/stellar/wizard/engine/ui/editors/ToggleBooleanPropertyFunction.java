/*
 * Exposes javaToggleBooleanProperty so the browser's script can flip a boolean property through
 * the page.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ToggleBooleanPropertyFunction extends BrowserFunction {

	static final String JAVA_TOGGLE_BOOLEAN_PROPERTY = "javaToggleBooleanProperty";
	private static Logger logger = LogManager.getLogger(ToggleBooleanPropertyFunction.class);
	private final IWizardsEnginePage wizardsEnginePage;

	ToggleBooleanPropertyFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, JAVA_TOGGLE_BOOLEAN_PROPERTY);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);
		
	}

	public Object function(Object[] arguments) {
		logger.info("javaToggleBooleanProperty called");

		String href = (String) arguments[0];

	
		// Only an href with exactly one colon toggles, using the part after the colon: bool:enable
		// toggles enable, while enable on its own or a:b:c does nothing.
		String[] tokens = href.split(":");
		if (tokens.length == 2) {
			wizardsEnginePage.toggleBooleanValue(tokens[1]);
		}

		return null;
	}
}
