/*
 * Runs the reset to defaults command on sample component editors and answers its confirmation
 * dialog by pressing a button found by its text. After Yes, the component's attributes are back at
 * their class defaults and its name is the file name up to the dot. After No, the changes stay. A
 * file name without a dot gives a null name, and the command is enabled with a component editor
 * open and disabled with none.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.WIZARD_ID;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.component;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.feature;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.get;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.labels;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.open;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.page;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;

import org.eclipse.core.commands.Command;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * The reset to defaults command.
 */
class ResetToDefaultHandlerTest {

	private static final String RESET = "com.st.stellar.wizard.engine.ui.resetToDefault";

	/**
	 * Runs the command, answering its confirmation with the button.
	 */
	private static void reset(String answer) throws Exception {
		// The timer is set before executeCommand because the confirmation dialog blocks that call
		// in its own event loop. The timer fires inside that loop after 200 ms and presses the
		// answer in the dialog, which is then the active shell.
		Display display = Display.getCurrent();
		display.timerExec(200, () -> press(display.getActiveShell(), answer));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(RESET, null);
	}

	/**
	 * Searches the widget tree depth first and fires Selection on every button whose text equals
	 * the answer, with the mnemonic ampersand included, as in &Yes.
	 */
	private static void press(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button button && text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
			} else if (control instanceof Composite composite) {
				press(composite, text);
			}
		}
	}

	/**
	 * Both edits go through the editing domain's command stack, as an editor's own edits would, so
	 * whatever listens to that stack sees them.
	 */
	private static void change(Component component) {
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(component);
		domain.getCommandStack().execute(SetCommand.create(domain, component, feature(component, "label"), "Changed"));
		domain.getCommandStack().execute(SetCommand.create(domain, component, feature(component, "name"), "other"));
	}

	@Test
	void resetGivesTheClassDefaultsAndTheFileName() throws Exception {
		ComponentEditor editor = open("sample.component");
		Component component = component(editor);
		change(component);
		reset("&Yes");
		assertEquals("sample", get(component, "label"));
		assertEquals(10, get(component, "frequency"));
		assertEquals(false, get(component, "enabled"));
		assertEquals(WIZARD_ID, component.getWizard());
		// The name "sample" comes from the file name sample.component cut at the dot, not from a
		// class default.
		assertEquals("sample", component.getName());
		waitUntil("the editor showing the reset values", () -> labels(editor).contains("|label|sample|"));
	}

	@Test
	void noLeavesTheComponentAndAFileNameWithoutDotGivesNoName() throws Exception {
		Component component = component(open("sample.component"));
		change(component);
		reset("&No");
		assertEquals("Changed", get(component, "label"));

		// This editor's file is named nodot, so there is no dot to cut the name at.
		component = component(open("nodot", "sample.component"));
		reset("&Yes");
		assertNull(component.getName());
	}

	@Test
	void disabledWithoutAComponentEditor() throws Exception {
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(RESET);
		open("sample.component");
		assertTrue(command.isEnabled());
		page().closeAllEditors(false);
		assertFalse(command.isEnabled());
	}
}
