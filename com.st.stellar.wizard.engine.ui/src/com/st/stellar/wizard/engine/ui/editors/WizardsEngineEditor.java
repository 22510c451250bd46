package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.wizard.engine.IWizardsEngineEditor;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.ui.WizardsEngine;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Editor showing one wizard in a {@link WizardsEnginePage}; closing it ends the wizard's
 * transaction.
 */
public class WizardsEngineEditor extends FormEditor implements IWizardsEngineEditor {

	/** One store per wizard id, so a wizard's editors share the page position it keeps. */
	private static final Map<String, WizardPreferenceStore> stores = new HashMap<>();

	/**
	 * This is set in addPages. If the editor is disposed before pages are added it stays null and
	 * no transaction is ended.
	 */
	private AbstractExternalWizard wizard;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Rejecting other inputs here lets addPages cast without checking.
		if (!(input instanceof WizardEngineEditorInput)) {
			throw new PartInitException("Not a wizards engine input: " + input);
		}
		super.init(site, input);
		// getName returns the input's title.
		setPartName(input.getName());
	}

	@Override
	protected void addPages() {
		WizardEngineEditorInput input = (WizardEngineEditorInput) getEditorInput();
		wizard = input.getWizard();
		try {
			// The template's folder is resolved as a whole, so the files beside wizard.html are
			// on disk too.
			URL folder = new URL(((WizardsEngine) wizard).getTemplate(), ".");
			input.setFileName(FileLocator.toFileURL(folder).getPath() + "wizard.html");
			// The static map lives as long as the JVM, so stored scroll and size values survive
			// closing and reopening an editor for the same wizard.
			WizardPreferenceStore store = stores.computeIfAbsent(wizard.getId(), WizardPreferenceStore::new);
			WizardsEnginePage page = new WizardsEnginePage(this, WizardsEnginePage.ID, input.getName(), input);
			page.setStore(store);
			// The page removes itself as a listener in its own dispose.
			store.addPropertyChangeListener(page);
			addPage(page);
		} catch (IOException | PartInitException e) {
			// A failure is only logged, and the editor opens without a page.
			AbstractExternalWizard.logger.error(e);
		}
	}

	@Override
	public void dispose() {
		// The transaction ends after the pages are disposed.
		super.dispose();
		if (wizard != null) {
			wizard.endTransaction();
		}
	}

	/**
	 * Saving does nothing: Save As is not allowed and the page never reports dirty.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
