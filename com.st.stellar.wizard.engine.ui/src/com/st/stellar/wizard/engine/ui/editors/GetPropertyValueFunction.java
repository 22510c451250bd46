/*
 * Answers javaGetPropertyValue from the browser's script with the page's value for a property
 * path, converted to a string.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class GetPropertyValueFunction extends BrowserFunction {

	static final String JAVA_GET_PROPERTY_VALUE = "javaGetPropertyValue";
	private IWizardsEnginePage wizardsEnginePage;

	GetPropertyValueFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser , JAVA_GET_PROPERTY_VALUE);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {

		// The argument becomes the path through toString, and the page must return a non-null
		// value or this line throws.
		return wizardsEnginePage.getPropertyValue(arguments[0].toString()).toString();
	}

}
