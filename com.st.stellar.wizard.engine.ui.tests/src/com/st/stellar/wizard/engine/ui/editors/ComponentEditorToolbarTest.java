/*
 * Opens example component files in the component editor and checks the toolbar it gets. The sample
 * gets its wizard action with text and tooltip, a component without a wizard gets the disabled
 * empty action, and the reset action restores defaults and refreshes the shown values.
 */
package com.st.stellar.wizard.engine.ui.editors;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.component;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.feature;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.get;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.labels;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.open;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.toolbarAction;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;
import com.st.stellar.wizard.engine.ui.actions.ExternalWizardAction;

import org.eclipse.jface.action.IAction;
import org.junit.jupiter.api.Test;

/**
 * The component editor's toolbar.
 */
class ComponentEditorToolbarTest {

	@Test
	void sampleComponentToolbarHoldsItsWizardAndReset() throws Exception {
		ComponentEditor editor = open("sample.component");
		// Two items: the wizard action at index 0 and the reset at index 1.
		assertEquals(2, editor.getToolBarManager().getItems().length);
		ExternalWizardAction wizard = (ExternalWizardAction) toolbarAction(editor, 0);
		assertEquals("Sample wizard", wizard.getText());
		assertEquals("Configure the sample component", wizard.getToolTipText());
		assertTrue(toolbarAction(editor, 1).isEnabled());
	}

	@Test
	void componentWithoutWizardGetsTheDisabledEmptyAction() throws Exception {
		ComponentEditor editor = open("nowizard.component");
		IAction empty = toolbarAction(editor, 0);
		// For this file index 0 holds the empty action in place of a wizard action: disabled, with
		// an empty tooltip.
		assertFalse(empty.isEnabled());
		assertEquals("", empty.getToolTipText());
	}

	@Test
	void resetActionRestoresTheSampleDefaults() throws Exception {
		ComponentEditor editor = open("sample.component");
		Component component = component(editor);
		assertEquals("My sample", get(component, "label"));
		// The reset acts on the model at once: label and frequency take their defaults, enabled is
		// unset, output stays set and the wizard id is kept.
		toolbarAction(editor, 1).run();
		assertEquals("sample", get(component, "label"));
		assertEquals(10, get(component, "frequency"));
		assertFalse(component.eIsSet(feature(component, "enabled")));
		assertTrue(component.eIsSet(feature(component, "output")));
		assertEquals("com.st.stellar.component.sample.sampleWizard", component.getWizard());
		// The shown values are polled through the event loop rather than read at once, since the
		// editor is refreshed after the model changes.
		waitUntil("the editor showing the reset values", () -> labels(editor).contains("|label|sample|"));
	}
}
