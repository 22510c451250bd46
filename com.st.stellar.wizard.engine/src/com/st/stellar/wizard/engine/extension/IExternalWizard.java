package com.st.stellar.wizard.engine.extension;

import com.st.stellar.component.Component;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * A wizard contributed to the wizards engine extension point.
 */
public interface IExternalWizard {

	String getName();

	String getDescription();

	Image getImage();

	ImageDescriptor getImageDescriptor();

	Image getDisableImage();

	ImageDescriptor getDisableImageDescriptor();

	/**
	 * Prepares the wizard for the component.
	 *
	 * @return false when the wizard cannot be initialised
	 */
	boolean init(Component root, IEditorPart editor, ResourceSet resourceSet, String title);
}
