/*
 * Takes one wizard through its whole life from a sample component's editor. Launching opens a
 * WizardsEnginePage, and the Activator then holds the wizard under WIZARD_ID and the component.
 * The test waits for STATUS_STARTED and reads the values the page's SVG shows. It then sends SWT
 * mouse events to the page's browser to drag the page, closes the editor and waits for the
 * Activator to drop the wizard. A second launch checks that the page store returns the position
 * the closed page kept.
 */
package com.st.stellar.wizard.engine.ui.editors;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.WIZARD_ID;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.component;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.js;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.launch;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.open;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.page;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;
import com.st.stellar.wizard.engine.WizardState;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.ui.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * The wizard action opens the wizard page, closing it ends the wizard.
 */
class WizardLaunchTest {

	@Test
	void wizardRunsInItsPageUntilThePageIsClosed() throws Exception {
		ComponentEditor editor = open("sample.component");
		Component component = component(editor);
		Activator activator = Activator.getDefault();

		WizardsEnginePage wizardPage = launch(editor);
		AbstractExternalWizard wizard = activator.getActiveWizard(WIZARD_ID, component);
		waitUntil("the started wizard", () -> wizard.getWizardStatus() == WizardState.STATUS_STARTED);
		assertEquals("My sample", js(wizardPage, "return wizardSvgDocument().querySelector('[data-value=label]').textContent"));
		assertEquals("2", js(wizardPage, "return wizardSvgDocument().querySelector('[data-value=\"output/divider\"]').textContent"));
		// The SVG is 160mm by 100mm; the page keeps the size under the wizard's id.
		assertEquals(260, wizardPage.getStore().getInt("wizard.window.width"));
		assertEquals(200, wizardPage.getStore().getInt("wizard.window.height"));

		// Dragging pans the page.
		js(wizardPage, "document.body.style.height = '4000px'; window.scrollTo(0, 0); return 0;");
		// A press of button 1 at y 300 and then a move to y 200 makes MoveListener call
		// scrollBy(0, 300 - 200), so the offset goes from 0 to 100. The 4000px body leaves room to
		// scroll, and any other button would start no drag.
		Event down = new Event();
		down.button = 1;
		down.x = 100;
		down.y = 300;
		wizardPage.getBrowser().notifyListeners(SWT.MouseDown, down);
		Event move = new Event();
		move.x = 100;
		move.y = 200;
		wizardPage.getBrowser().notifyListeners(SWT.MouseMove, move);
		// The release clears the drag, so no later move scrolls the page.
		wizardPage.getBrowser().notifyListeners(SWT.MouseUp, new Event());
		// Numbers returned by the page's script come back as Double, hence the pattern match.
		waitUntil("the page panned", () -> js(wizardPage, "return window.pageYOffset") instanceof Double d && d == 100);

		// Under display scaling the page reports a fractional offset.
		js(wizardPage, "Object.defineProperty(window, 'pageYOffset', { value: 100.5 }); return 0;");
		page().closeEditor(page().getActiveEditor(), false);
		waitUntil("the wizard's end", () -> activator.getActiveWizard(WIZARD_ID, component) == null);
		assertEquals(WizardState.STATUS_END, wizard.getWizardStatus());

		// Launched again, its page gets back the position the closed page kept.
		WizardsEnginePage relaunched = launch(editor);
		// The relaunched page reads the 100 that the closed page kept. The 100.5 set before
		// closing is read back as the int 100.
		assertEquals(100, relaunched.getStore().getInt("wizard.zoom.scrollbar.pos.v"));
		assertTrue(activator.getActiveWizard(WIZARD_ID, component) != null);
		page().closeAllEditors(false);
		waitUntil("the wizard's end", () -> activator.getActiveWizard(WIZARD_ID, component) == null);
	}
}
