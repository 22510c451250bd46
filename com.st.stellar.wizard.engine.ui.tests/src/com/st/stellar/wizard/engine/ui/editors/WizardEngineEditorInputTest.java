/*
 * Checks the wizard editor input built on a loaded component. The input adapts to the workspace
 * file that holds the model, and it finds the project name from either a platform resource URI or
 * a file URI under the workspace root.
 */
package com.st.stellar.wizard.engine.ui.editors;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.component;
import static com.st.stellar.wizard.engine.ui.SampleWorkbench.open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;

/**
 * The wizard editor's input.
 */
class WizardEngineEditorInputTest {

	@Test
	void inputAdaptsToTheModelFile() throws Exception {
		WizardEngineEditorInput input = new WizardEngineEditorInput(component(open("sample.component")), "Sample");
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("SampleProject").getFile("sample.component");
		assertEquals(file, input.getAdapter(IFile.class));
	}

	@Test
	void projectNameComesFromPlatformAndWorkspaceFileUris() {
		assertEquals("P1", WizardEngineEditorInput.getProjectNameFromURI(
				URI.createPlatformResourceURI("/P1/dir/x.component", true)));
		String root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		// A file URI gives its project as long as it lies under the workspace location: the first
		// segment after the root, here P2.
		assertEquals("P2", WizardEngineEditorInput.getProjectNameFromURI(URI.createFileURI(root + "/P2/dir/x.component")));
	}
}
