package com.st.stellar.wizard.engine.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Provides resources (e.g. icons) that are needed by the wizard engine UI.
 */
public interface IActivityWizardResources {
	/**
	 * A wizard engine UI needs an icon to display in the compatible activities viewer.
	 * @return an image that should be displayed in the compatible activities viewer
	 * associated with this wizard engine
	 */
	public Image getActivityWizardImage();
}
