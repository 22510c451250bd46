/*
 * Exposes javaMenuChangeProperty so the browser's script can ask the page for a property menu at a
 * given position. The function passes its own browser along with the href and the truncated
 * coordinates, so the page knows which browser the menu belongs to.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class MenuChangePropertyFunction extends BrowserFunction {

	static final String JAVA_MENU_CHANGE_PROPERTY = "javaMenuChangeProperty";
	private static Logger logger = LogManager
			.getLogger(MenuChangePropertyFunction.class);
	private final IWizardsEnginePage wizardsEnginePage;

	MenuChangePropertyFunction(IWizardsEnginePage wizardsEnginePage,
			Browser browser) {
		super(browser, JAVA_MENU_CHANGE_PROPERTY);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {
		logger.info("javaMenuChangeProperty called");

		String href = (String) arguments[0];
		int x = (int) ((Double) arguments[1]).doubleValue();
		int y = (int) ((Double) arguments[2]).doubleValue();

		wizardsEnginePage.buildMenuHandler(getBrowser(), href, x, y);

		return null;
	}
}
