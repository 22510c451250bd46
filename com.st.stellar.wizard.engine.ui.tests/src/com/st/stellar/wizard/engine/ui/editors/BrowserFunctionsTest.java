/*
 * Opens the sample component, launches its wizard and drives the wizard page through the
 * JavaScript functions it exposes. The tests check the effect on the model, on the SVG bindings
 * and on the popups, menus and tooltips the page opens. Model changes made through the page go on
 * the editing domain's command stack, while the test's own eSet and eUnset calls bypass it. Popups
 * are found by walking every visible shell of the browser's shell.
 */
package com.st.stellar.wizard.engine.ui.editors;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.component;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.feature;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.get;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.js;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.launch;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.open;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The browser functions, called from the wizard page's JavaScript.
 */
class BrowserFunctionsTest {

	/**
	 * Fresh for each test: the setup rewrites sample.component from its example copy and
	 * relaunches the wizard, so every test starts from the same values.
	 */
	private ComponentEditor editor;
	private Component component;
	private WizardsEnginePage page;

	@BeforeEach
	void launchTheSampleWizard() throws Exception {
		editor = open("sample.component");
		component = component(editor);
		page = launch(editor);
	}

	/**
	 * The text of the SVG element bound to the path, or null when the script fails.
	 */
	private String shown(String path) {
		return (String) js(page, "return wizardSvgDocument().querySelector('[data-value=\"" + path + "\"]').textContent");
	}

	/**
	 * The controls of the page's visible popups.
	 */
	private List<Control> popupControls() {
		List<Control> controls = new ArrayList<>();
		for (Shell shell : page.getBrowser().getShell().getShells()) {
			if (shell.isVisible()) {
				collect(shell, controls);
			}
		}
		return controls;
	}

	/**
	 * Depth-first, each control before its children.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				collect(child, controls);
			}
		}
	}

	/**
	 * Waits until some popup control has the type, then collects the controls again, since the
	 * list is rebuilt on every call; the first match in shell and depth-first order wins.
	 */
	private <T> T popup(Class<T> type) {
		waitUntil("a popup " + type.getSimpleName(), () -> popupControls().stream().anyMatch(type::isInstance));
		return popupControls().stream().filter(type::isInstance).map(type::cast).findFirst().get();
	}

	@Test
	void pageReadsValuesAndErrors() {
		assertEquals("My sample", js(page, "return javaGetPropertyValue('label')"));
		assertEquals("2", js(page, "return javaGetPropertyValue('output/divider')"));
		assertEquals("", js(page, "return javaGetPropertyError('frequency')"));
		// Set straight on the model, outside any command; the error text then names both 300 and
		// 100.
		component.eSet(feature(component, "frequency"), 300);
		String errors = (String) js(page, "return javaGetPropertyError('frequency')");
		assertTrue(errors.contains("300") && errors.contains("100"), errors);
		assertEquals("", js(page, "return javaGetPropertyError('label')"));
	}

	@Test
	void errorsAreStillMarkedWhenAValueCannotBeRead() {
		// With output unset the divider cannot be read, yet the frequency error is still marked
		// and the divider's element shows an empty string.
		component.eUnset(feature(component, "output"));
		component.eSet(feature(component, "frequency"), 150);
		waitUntil("the out-of-range frequency marked", () -> Boolean.TRUE.equals(js(page,
				"return wizardSvgDocument().querySelector('[data-error=frequency]').classList.contains('wizard-error')")));
		assertEquals("", shown("output/divider"));
	}

	@Test
	void pageChangesTheModelUndoablyAndReloadsItsBindings() {
		// The set runs as a command on the stack, so the two undo calls below restore both the
		// label and enabled.
		js(page, "javaSetPropertyValue('label', 'Changed'); return 0;");
		assertEquals("Changed", get(component, "label"));
		waitUntil("the page showing the change", () -> "Changed".equals(shown("label")));
		// A prefix before a single colon is accepted, and the name after it must be a boolean;
		// enabled goes from true to false.
		js(page, "javaToggleBooleanProperty('x:enabled'); return 0;");
		assertEquals(false, get(component, "enabled"));
		CommandStack commands = AdapterFactoryEditingDomain.getEditingDomainFor(component).getCommandStack();
		commands.undo();
		commands.undo();
		assertEquals(true, get(component, "enabled"));
		assertEquals("My sample", get(component, "label"));
	}

	@Test
	void propertyPopupEditsOnePropertyOrAGroupAndClosesOnAClickOutside() {
		js(page, "EditPropertyFunction('label', 40, 40); return 0;");
		Text text = popup(Text.class);
		assertEquals("My sample", text.getText());
		text.setText("Edited");
		// DefaultSelection, which Enter raises in a text, commits the text to the model.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Edited", get(component, "label"));
		Event click = new Event();
		// A mouse down on the browser, here with button 3, closes the popup.
		click.button = 3;
		page.getBrowser().notifyListeners(SWT.MouseDown, click);
		assertTrue(text.isDisposed());
		waitUntil("the page showing the change", () -> "Edited".equals(shown("label")));

		// A name followed by a comma list opens one popup for the group: its button toggles
		// enabled and its text shows the frequency, 20.
		js(page, "EditPropertyFunction('settings:frequency,enabled', 40, 40); return 0;");
		popup(Button.class).notifyListeners(SWT.Selection, new Event());
		assertEquals(false, get(component, "enabled"));
		assertEquals("20", popup(Text.class).getText());
	}

	@Test
	void menuRunsTheChosenFunctionAndSkipsBadEntries() {
		js(page, "javaMenuChangeProperty(\"{Toggle:javaToggleBooleanProperty('enabled'),Bad:a:b('x'),"
				+ "Refresh:javaRefreshImage('label')}\", 10, 10); return 0;");
		Menu menu = page.getBrowser().getMenu();
		// Bad:a:b('x') has two colons and is skipped, which leaves two entries.
		assertEquals(2, menu.getItemCount());
		assertEquals("Toggle", menu.getItem(0).getText());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(false, get(component, "enabled"));

		// The value a chosen function returns is set on the property at the entry's path.
		page.addBrowserFunction(new BrowserFunction(page.getBrowser(), "pick") {
			@Override
			public Object function(Object[] arguments) {
				return "7";
			}
		});
		js(page, "javaMenuChangeProperty(\"{Seven:pick('output/divider')}\", 10, 10); return 0;");
		page.getBrowser().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(7, get((EObject) get(component, "output"), "divider"));
	}

	@Test
	void tooltipShowsTheMessageAndAnEmptyMessageClosesIt() {
		js(page, "javaDisplayTooltip('Out of range', 20, 20); return 0;");
		StyledText tooltip = popup(StyledText.class);
		assertEquals("Out of range", tooltip.getText());
		// An empty message disposes the open tooltip, whatever position is given.
		js(page, "javaDisplayTooltip('', 0, 0); return 0;");
		assertTrue(tooltip.isDisposed());
	}

	@Test
	void initRefreshCursorAndJavascriptCalls() {
		// Clears a bound text first, so each wait below can pass only once the page has rebound
		// it.
		String clear = "wizardSvgDocument().querySelector('[data-value=label]').textContent = '';";
		assertEquals(true, js(page, clear + "return spc5WizardInit()"));
		waitUntil("the bindings reloaded", () -> "My sample".equals(shown("label")));
		js(page, clear + "javaRefreshImage(); return 0;");
		waitUntil("the page refreshed", () -> "My sample".equals(shown("label")));
		assertEquals("called", js(page, "javaChangeCursor('hand'); return 'called'"));
		// The js: prefix calls the function with the given arguments; a second colon makes the
		// call rejected, returning null and leaving the model unchanged.
		page.buildCallJSHandler("js:javaSetPropertyValue('label')", new Object[] { "label", "Called" });
		assertEquals("Called", get(component, "label"));
		assertNull(page.buildCallJSHandler("js:a:javaSetPropertyValue('label')", new Object[] { "label", "No" }));
		assertEquals("Called", get(component, "label"));
	}

	@Test
	void pathsResolveAndTogglesNeedABooleanBehindOneColon() {
		// The prefix before the colon is dropped and the comma list gives one feature per name, in
		// order.
		assertEquals(List.of(feature(component, "label"), feature(component, "enabled")),
				page.getPropertyFromPath(component, "group:label,enabled"));
		Object output = get(component, "output");
		// For a slash path the parent is the object holding the last segment, and the single
		// property is that segment's feature.
		assertEquals(output, page.getPropertyParentFromPath(component, "output/divider"));
		assertEquals(feature((EObject) output, "divider"), page.getSinglePropertyFromPath(component, "output/divider"));

		// None of the three calls changes the model: label is not a boolean, and the other two
		// have no colon or two colons before enabled.
		js(page, "javaToggleBooleanProperty('x:label'); javaToggleBooleanProperty('enabled');"
				+ " javaToggleBooleanProperty('a:b:enabled'); return 0;");
		assertEquals("My sample", get(component, "label"));
		assertEquals(true, get(component, "enabled"));
	}
}
