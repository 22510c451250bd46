/*
 * Hover-style information control that shows editable fields for one model property or for a named
 * group of properties, built by a WidgetProvider bound to the wizards page. The first two
 * constructors store their inputs, then call create() and size the shell to its hint. The third
 * only stores them and leaves create() to a subclass, which must set its own fields first because
 * create() calls createContent, which reads them.
 */
package com.st.stellar.wizard.engine.ui.dialogs;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.editors.WizardsEnginePage;
import com.st.stellar.wizard.engine.ui.widgets.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PropertiesControl extends AbstractInformationControl {

	protected Component model;

	private String path;

	/**
	 * Starts as an empty list, which the third constructor leaves unchanged.
	 */
	private List<EStructuralFeature> properties = new ArrayList<EStructuralFeature>();

	protected EStructuralFeature property = null;

	protected WizardsEnginePage page = null;

	private Logger logger = LogManager.getLogger(PropertiesControl.class);

	/**
	 * @param parentShell
	 * @param model
	 * @param property
	 * @param href
	 * @param page
	 */
	public PropertiesControl(Shell parentShell, Component model,
			EStructuralFeature property, String href, WizardsEnginePage page) {
		// A null status text means the control has no status field.
		super(parentShell, (String) null);

		this.property = property;
		this.model = model;
		this.page = page;
		this.path = href;
		// create() must come after the field assignments because it calls createContent, which
		// reads property, path, model and page.
		create();

		Point size = computeSizeHint();
		setSize(size.x, size.y);

	}

	/**
	 * @param parentShell
	 * @param model
	 * @param properties
	 * @param href
	 * @param page
	 */
	public PropertiesControl(Shell parentShell, Component model,
			List<EStructuralFeature> properties, String href, WizardsEnginePage page) {
		super(parentShell, (String) null);

		this.properties = properties;
		this.property = null;
		this.model = model;
		this.page = page;
		this.path = href;
		create();

		Point size = computeSizeHint();
		setSize(size.x, size.y);

	}

	/**
	 * @param parentShell
	 * @param model
	 * @param properties
	 * @param href
	 * @param page
	 * @param description
	 */
	public PropertiesControl(Shell parentShell, Component model,
			List<EStructuralFeature> properties, String href,
			WizardsEnginePage page, String description) {
		super(parentShell, description);

		this.property = null;
		this.page = page;
		this.model = model;
		this.path = href;
	}

	@Override
	public boolean hasContents() {
		return true;
	}

	@Override
	protected void createContent(final Composite parent) {

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		parent.setLayout(layout);

		parent.setBackgroundMode(SWT.INHERIT_NONE);

		WidgetProvider provider = new WidgetProvider(page);
		try {
			// A single property takes precedence over the list and the path.
			if (property != null) {
				provider.createPropertyField(parent, model, property, path);
			} else {
				// A path of the form group:names selects a group and its comma-separated members;
				// for example, grp:a,b gives group grp and names a and b.
				if (path.contains(":")) {
					String[] pathArray = path.split(":");
					String group = pathArray[0];
					String[] propertiesNames = pathArray[1].split(",");
					provider.createPropertyField(parent, model, properties,
							group, propertiesNames);

				} else {
					// Without a colon only the first listed property is shown; an empty list
					// throws here, and the catch below logs it.
					provider.createPropertyField(parent, model, properties
							.get(0), path);
				}
			}

		} catch (Exception e) {
			logger.error(e);
		}

	}
}
