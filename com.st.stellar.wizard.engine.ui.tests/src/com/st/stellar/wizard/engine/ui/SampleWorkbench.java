package com.st.stellar.wizard.engine.ui;

import static org.junit.jupiter.api.Assertions.fail;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;
import com.st.stellar.wizard.engine.ui.editors.WizardsEngineEditor;
import com.st.stellar.wizard.engine.ui.editors.WizardsEnginePage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * The example as a user has it: the sample project in the workspace, its files opened in their
 * editor.
 */
public final class SampleWorkbench {

	public static final String WIZARD_ID = "com.st.stellar.component.sample.sampleWizard";

	private SampleWorkbench() {
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static Component launched;

	public static ComponentEditor open(String name) throws CoreException, IOException {
		return open(name, name);
	}

	/**
	 * Closes every editor unsaved and waits for the end of the wizard launched last, then opens
	 * the example's file, as it is in example/, under the name in the component editor.
	 */
	public static ComponentEditor open(String name, String example) throws CoreException, IOException {
		// false closes without asking to save, so unsaved changes are dropped.
		page().closeAllEditors(false);
		// Waits until the wizard on the last launched component has ended, so it cannot act on the
		// file replaced below.
		waitUntil("the wizard's end", () -> launched == null
				|| Activator.getDefault().getActiveWizard(WIZARD_ID, launched) == null);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SampleProject");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile(name);
		// The sampleProject system property names the examples directory; without it the path
		// starts with "null".
		try (InputStream in = new FileInputStream(System.getProperty("sampleProject") + "/" + example)) {
			if (file.exists()) {
				// Forced, with no local history kept.
				file.setContents(in, true, false, null);
			} else {
				file.create(in, true, null);
			}
		}
		return (ComponentEditor) IDE.openEditor(page(), file, "com.st.stellar.component.model.ui.ComponentEditor");
	}

	public static Component component(ComponentEditor editor) {
		// The first root object of the first resource.
		return (Component) editor.getResourceSet().getResources().get(0).getContents().get(0);
	}

	public static EStructuralFeature feature(EObject object, String name) {
		return object.eClass().getEStructuralFeature(name);
	}

	public static Object get(EObject object, String name) {
		return object.eGet(feature(object, name));
	}

	/**
	 * The values the editor shows, as |name|value|name|value|...
	 */
	public static String labels(ComponentEditor editor) {
		StringBuilder text = new StringBuilder("|");
		// The values sit in the second child of the toolbar's parent, as labels alternating name
		// and value.
		for (Control c : ((Composite) editor.getToolBarManager().getControl().getParent().getChildren()[1])
				.getChildren()) {
			text.append(((Label) c).getText()).append('|');
		}
		return text.toString();
	}

	/**
	 * The action of the editor's toolbar item at index.
	 */
	public static IAction toolbarAction(ComponentEditor editor, int index) {
		// Index 0 is the wizard action, index 1 the reset.
		IContributionItem item = editor.getToolBarManager().getItems()[index];
		return ((ActionContributionItem) item).getAction();
	}

	/**
	 * Runs the wizard action of the open sample editor and waits for the wizard page's bindings.
	 */
	public static WizardsEnginePage launch(ComponentEditor editor) {
		// Recorded so that the next open waits for this wizard's end.
		launched = component(editor);
		toolbarAction(editor, 0).run();
		waitUntil("the wizard editor", () -> page().getActiveEditor() instanceof WizardsEngineEditor);
		WizardsEnginePage wizardPage = (WizardsEnginePage) ((WizardsEngineEditor) page().getActiveEditor())
				.getActivePageInstance();
		// The bindings count as loaded once the label element shows non-empty text.
		waitUntil("the page's bindings", () -> js(wizardPage, "return wizardSvgDocument()"
				+ ".querySelector('[data-value=label]').textContent") instanceof String s && !s.isEmpty());
		return wizardPage;
	}

	/**
	 * The result of the script in the wizard page's browser, null when it fails.
	 */
	public static Object js(WizardsEnginePage wizardPage, String script) {
		try {
			// evaluate throws SWTException on a script error; returning null lets waitUntil keep
			// polling.
			return wizardPage.getBrowser().evaluate(script);
		} catch (SWTException e) {
			return null;
		}
	}

	/**
	 * Runs the event loop until the condition holds, failing after 30 seconds.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Must run on the UI thread: elsewhere Display.getCurrent() gives null.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep() so the condition is checked again when no events
				// come.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}
}
