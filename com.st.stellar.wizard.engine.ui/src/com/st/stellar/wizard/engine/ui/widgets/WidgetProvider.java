package com.st.stellar.wizard.engine.ui.widgets;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.editors.WizardsEnginePage;

import java.util.List;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Creates the fields of the properties popup: a label and an editing control per property, whose
 * edits change the model through the wizard page.
 */
public class WidgetProvider {

	private final WizardsEnginePage page;

	public WidgetProvider(WizardsEnginePage page) {
		this.page = page;
	}

	/**
	 * A field for the property at path: a check box for a boolean, a combo for an enumeration, a
	 * text otherwise (committed on Enter or when it loses focus).
	 */
	public void createPropertyField(Composite parent, Component model, EStructuralFeature property, String path) {
		// The label shows the raw feature name, not a display name.
		new Label(parent, SWT.NONE).setText(property.getName());
		// The owner is resolved once; the text commit below reads the property from this same
		// object, so a later model change is still seen.
		EObject owner = page.getPropertyParentFromPath(model, path);
		Object value = owner.eGet(property);
		EClassifier type = property.getEType();
		if (type instanceof EEnum) {
			Combo combo = new Combo(parent, SWT.READ_ONLY);
			for (EEnumLiteral literal : ((EEnum) type).getELiterals()) {
				combo.add(literal.getLiteral());
			}
			combo.setText(String.valueOf(value));
			combo.addListener(SWT.Selection, e -> page.setPropertyValue(path, combo.getText()));
		} else if ("EBoolean".equals(type.getName())) {
			Button check = new Button(parent, SWT.CHECK);
			// A null or non-Boolean value shows unchecked.
			check.setSelection(Boolean.TRUE.equals(value));
			// This flips the stored value rather than writing the box's state, so the box and the
			// model must agree beforehand.
			check.addListener(SWT.Selection, e -> page.toggleBooleanValue(path));
		} else {
			Text text = new Text(parent, SWT.BORDER);
			text.setText(value == null ? "" : String.valueOf(value));
			Listener commit = e -> {
				// A text that equals the current value is not written back, so leaving the field
				// unchanged sends no edit.
				if (!text.isDisposed() && !text.getText().equals(String.valueOf(owner.eGet(property)))) {
					page.setPropertyValue(path, text.getText());
				}
			};
			// DefaultSelection is Enter in a single-line text.
			text.addListener(SWT.DefaultSelection, commit);
			text.addListener(SWT.FocusOut, commit);
		}
	}

	/**
	 * The group's title, then a field for each of its properties.
	 */
	public void createPropertyField(Composite parent, Component model, List<EStructuralFeature> properties,
			String group, String[] names) {
		Label title = new Label(parent, SWT.NONE);
		title.setText(group);
		TableWrapData data = new TableWrapData();
		// The title spans both columns of the label and control rows.
		data.colspan = 2;
		title.setLayoutData(data);
		// Properties pair with names by index and need at least names.length entries.
		for (int i = 0; i < names.length; i++) {
			createPropertyField(parent, model, properties.get(i), names[i]);
		}
	}
}
