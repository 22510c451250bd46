/*
 * Exposes javaRefreshImage so the browser's script can make the wizards page refresh its image;
 * each call is logged and returns null.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class RefreshImageFunction extends BrowserFunction {

	static final String JAVA_REFRESH_IMAGE = "javaRefreshImage";
	private final IWizardsEnginePage wizardsEnginePage;
	private static Logger logger = LogManager.getLogger(RefreshImageFunction.class);

	RefreshImageFunction(IWizardsEnginePage wizardsEnginePage, Browser browser) {
		super(browser, JAVA_REFRESH_IMAGE);
		this.wizardsEnginePage = wizardsEnginePage;
		wizardsEnginePage.addBrowserFunction(this);

	}

	@Override
	public Object function(Object[] arguments) {
		logger.info("javaRefreshImage called");

		// Any arguments the script passes are ignored.
		wizardsEnginePage.refreshImage();
		
		return null;
	}

}
