/*
 * Exposes javaSetPropertyValue so the browser's script can write a property value through the
 * page, given the property href and the new value.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class SetValueFunction extends BrowserFunction {

	static final String JAVA_SET_PROPERTY_VALUE = "javaSetPropertyValue";
	private final IWizardsEnginePage wizardsEnginePage;
	private static Logger logger = LogManager.getLogger(SetValueFunction.class);

	SetValueFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, JAVA_SET_PROPERTY_VALUE);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);
	}

	@Override
	public Object function(Object[] arguments) {

		logger.info("javaSetPropertyValue called");

		String href = (String) arguments[0];
		// The value is forwarded exactly as the browser converted it (String, Double, Boolean or
		// null), so the page must accept each of these types.
		wizardsEnginePage.setPropertyValue(href, arguments[1]);

		return null;
	}
}
