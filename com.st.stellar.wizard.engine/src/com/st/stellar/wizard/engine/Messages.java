/*
 * Holds the engine's externalized strings. When the class loads, NLS.initializeMessages fills each
 * public static String field from the entry of the same name in the messages bundle.
 */
package com.st.stellar.wizard.engine;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the wizards engine.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stellar.wizard.engine.messages"; //$NON-NLS-1$
	public static String WizardsEnginePage_2;
	public static String WizardsEnginePage_16;
	public static String WizardsEnginePage_33;
	public static String WizardsEnginePage_35;
	public static String WizardsEnginePage_38;
	public static String WizardsEnginePage_43;
	public static String WizardsEnginePage_44;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
