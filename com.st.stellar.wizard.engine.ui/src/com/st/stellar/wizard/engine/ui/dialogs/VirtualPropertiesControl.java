/*
 * Variant of the properties control built from a description and a property list instead of a
 * property path, whose content area gets a single-column layout. It uses the parent constructor
 * that does not call create(), stores its own fields, and only then calls create() and sizes the
 * shell to its hint.
 */
package com.st.stellar.wizard.engine.ui.dialogs;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.editors.WizardsEnginePage;

import java.util.ArrayList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class VirtualPropertiesControl extends PropertiesControl {

	/**
	 * Shadows the parent's properties list.
	 */
	private ArrayList<EStructuralFeature> properties = null;
	private String description;
	private static Logger logger = LogManager
			.getLogger(VirtualPropertiesControl.class);

	/**
	 * @param parentShell
	 * @param model
	 * @param properties
	 * @param page
	 * @param description
	 */
	public VirtualPropertiesControl(Shell parentShell, Component model,
			ArrayList<EStructuralFeature> properties, WizardsEnginePage page,
			String description) {
		// The description becomes the parent's status text, the path is empty and no single
		// property is passed.
		super(parentShell, model, null, "", page, description);

		this.properties = properties;
		this.description = description;

		create();

		Point size = computeSizeHint();
		setSize(size.x, size.y);

	}

	@Override
	protected void createContent(final Composite parent) {

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		parent.setLayout(layout);

		parent.setBackgroundMode(SWT.INHERIT_NONE);

	}
}
