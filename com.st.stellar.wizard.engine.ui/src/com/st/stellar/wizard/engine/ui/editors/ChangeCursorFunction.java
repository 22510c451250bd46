/*
 * Exposes a JavaScript function named javaChangeCursor in the given browser and registers it with
 * the wizards page; each call returns null to the script.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ChangeCursorFunction extends BrowserFunction {

	static final String JAVA_CHANGE_CURSOR = "javaChangeCursor";

	ChangeCursorFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, JAVA_CHANGE_CURSOR);
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {

		return null;
	}

}
