/*
 * Instantiates the wizard class declared by an extension's WizardEngine element and requires it to
 * be an AbstractExternalWizard. For an ExternalWizardDelegate, it also passes the element's
 * initialization attribute to retrieveDelegate and installs the result as the delegate.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.osgi.framework.BundleException;

public class WizardsExtensionParser {

	private static final Logger logger = LogManager
			.getLogger(WizardsExtensionParser.class);

	/**
	 * Returns null for a null extension or for one without a WizardEngine element, and uses only
	 * the first such element. Checked exceptions are logged, and whatever was created before the
	 * failure is returned, so a delegate wrapper can come back without its delegate set.
	 */
	public static Object getExecutable(IExtension extension) {
		Object executable = null;
		if (extension != null) {

			IConfigurationElement[] configs = extension
					.getConfigurationElements();

			for (IConfigurationElement config : configs) {

				if (config.getName().equals("WizardEngine")) {
					try {
						executable = config
								.createExecutableExtension("class");
						String initialization = config.getAttribute("initialization");
						// Assert.isTrue throws an unchecked assertion failure, which none of the
						// catch clauses below handle.
						Assert.isTrue(executable instanceof AbstractExternalWizard);
							if (executable instanceof ExternalWizardDelegate) {
								AbstractExternalWizard delegate = ((ExternalWizardDelegate)executable).retrieveDelegate(initialization);
								((ExternalWizardDelegate) executable).setDelegate(delegate);
							}
						return executable;
					} catch (CoreException e) {
						logger.error(e);
						return executable;
					} catch (ClassNotFoundException e) {
						logger.error(e);
						return executable;
					} catch (InstantiationException e) {
						logger.error(e);
						return executable;
					} catch (IllegalAccessException e) {
						logger.error(e);
						return executable;
					} catch (BundleException e) {
						logger.error(e);
						return executable;
					}
				}
			}
		}
		return executable;
	}


}
