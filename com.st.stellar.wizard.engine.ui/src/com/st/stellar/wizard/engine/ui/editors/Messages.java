/*
 * Holds localized texts for the component instance menu; when the class loads, NLS fills each
 * public static field from the entry of the same name in the editors messages bundle.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stellar.wizard.engine.ui.editors.messages"; //$NON-NLS-1$
	public static String ComponentInstanceMenuCreator_0;
	public static String ComponentInstanceMenuCreator_1;
	public static String ComponentInstanceMenuCreator_2;
	public static String ComponentInstanceMenuCreator_3;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
