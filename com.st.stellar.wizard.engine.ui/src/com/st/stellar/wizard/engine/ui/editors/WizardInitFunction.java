/*
 * Exposes a JavaScript function named spc5WizardInit in an SWT browser and hands it to the wizards
 * engine page. When page script calls it, the call is logged and the page's wizardInit() result is
 * returned to the script.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Class implementing a browser function {@code spc5WizardInit}.
 */
class WizardInitFunction extends BrowserFunction {

    final static String JAVA_WIZARD_INIT = "spc5WizardInit";//$NON-NLS-1$

    private IWizardsEnginePage wizardsEnginePage;

    private static Logger logger = LogManager.getLogger(WizardInitFunction.class);

    WizardInitFunction(final IWizardsEnginePage wizardsEnginePage, final Browser browser) {
        super(browser, JAVA_WIZARD_INIT);
        this.wizardsEnginePage = wizardsEnginePage;
        wizardsEnginePage.addBrowserFunction(this);
    }

    @Override
    public Object function(Object[] arguments) {

        logger.info("spc5WizardInit called");
        // SWT converts the returned Java object into the matching script value.
        return wizardsEnginePage.wizardInit();
    }

}
