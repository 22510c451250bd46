/*
 * Lets the browser's script call EditPropertyFunction with a property href and a position, which
 * the page turns into a popup for editing that property at that point. The function registers
 * itself with the page when it is built.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class EditPropertyFunction extends BrowserFunction {

	static final String EDIT_PROPERTY = "EditPropertyFunction";
	private final IWizardsEnginePage wizardsEnginePage;
	private static Logger logger = LogManager
			.getLogger(EditPropertyFunction.class);

	EditPropertyFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, EDIT_PROPERTY);
		this.wizardsEnginePage = wizardsEnginePage;

		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {
		logger.info("EditPropertyFunction called");

		String href = (String) arguments[0];
		// Both coordinates must be numbers in the script because they are cast from Double; a
		// string or a missing argument throws.
		int x = (int) ((Double) arguments[1]).doubleValue();
		int y = (int) ((Double) arguments[2]).doubleValue();

		wizardsEnginePage.buildPropertyHandler(href, x, y);

		return null;
	}
}
