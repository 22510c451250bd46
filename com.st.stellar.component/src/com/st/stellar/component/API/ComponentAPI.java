package com.st.stellar.component.API;

import com.st.stellar.component.Component;
import com.st.stellar.component.model.ui.ComponentEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Operations on components for the other bundles.
 */
public final class ComponentAPI {

	private ComponentAPI() {
	}

	/**
	 * Makes the component's configurator, its open ComponentEditor, show the component's values
	 * again, after they were changed outside its command stack.
	 */
	public static void resetConfigurator(Component component) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					// false returns null for editors not yet restored, so those are skipped
					// instead of being created here.
					IEditorPart editor = reference.getEditor(false);
					// Editors match by resource set identity, so every editor sharing the
					// component's set is refreshed; a component outside any resource matches none.
					if (editor instanceof ComponentEditor && component.eResource() != null
							&& ((ComponentEditor) editor).getResourceSet() == component.eResource().getResourceSet()) {
						((ComponentEditor) editor).refresh();
					}
				}
			}
		}
	}
}
