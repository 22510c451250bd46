/*
 * Answers javaGetPropertyError from the browser's script with the page's error messages for a
 * property path, joined into a single string.
 */
package com.st.stellar.wizard.engine.ui.editors;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class GetPropertyErrorFunction extends BrowserFunction {

	static final String GET_PROPERTY_ERROR = "javaGetPropertyError";
	private IWizardsEnginePage wizardsEnginePage;

	GetPropertyErrorFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser , GET_PROPERTY_ERROR);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {

		// The cast assumes the page returns an ArrayList of strings or null.
		ArrayList<String> list = (ArrayList<String>) wizardsEnginePage.getPropertyError(arguments[0].toString());

		String errors =  "";
		if (list != null) {
			for (String string : list) {
				// A newline goes only between messages: [a, b] gives a, newline, b, and a null or
				// empty list gives an empty string.
				if (errors.length() > 0) {
					errors += "\n";
				}
				errors += string;
			}
		}
				
		return errors;
	}
}
