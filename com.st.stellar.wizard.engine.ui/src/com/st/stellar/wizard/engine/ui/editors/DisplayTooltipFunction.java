/*
 * Exposes javaDisplayTooltip to the browser's script, which passes a message and page coordinates;
 * the page then shows the message as a tooltip at that point.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class DisplayTooltipFunction extends BrowserFunction {

	static final String JAVA_DISPLAY_TOOLTIP = "javaDisplayTooltip";
	private IWizardsEnginePage wizardsEnginePage;

	DisplayTooltipFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, JAVA_DISPLAY_TOOLTIP);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {

		String errorMsg = (String) arguments[0];
		// Script numbers arrive as Double and are truncated toward zero, so 12.7 becomes 12.
		int x = (int) ((Double) arguments[1]).doubleValue();
		int y = (int) ((Double) arguments[2]).doubleValue();

		wizardsEnginePage.displayTooltip(errorMsg, x, y);

		return null;
	}
}
