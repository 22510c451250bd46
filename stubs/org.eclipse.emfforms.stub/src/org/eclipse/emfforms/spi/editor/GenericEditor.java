/*
 * Stand-in for the EMF Forms generic editor, which no package registry serves: a plain model editor
 * that loads its file, lists the root objects' attribute values, shows the contributed toolbar
 * actions and undoes the changes of its command stack.
 */
package org.eclipse.emfforms.spi.editor;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.ui.util.EditUIUtil;
import org.eclipse.emfforms.spi.editor.helpers.ResourceSetHelpers;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor of one model file.
 */
public class GenericEditor extends EditorPart {

	private static final String TOOLBAR_ACTIONS = "org.eclipse.emfforms.stub.toolbarActions";

	private final BasicCommandStack commandStack = new BasicCommandStack();
	private ResourceSet resourceSet;
	private ToolBarManager toolBarManager;
	private Composite values;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		try {
			resourceSet = ResourceSetHelpers.loadResourceWithProxies(EditUIUtil.getURI(input),
					ResourceSetHelpers.createResourceSet(commandStack), new HashMap<Object, Object>());
		} catch (RuntimeException e) {
			throw new PartInitException(e.getLocalizedMessage(), e);
		}
		commandStack.addCommandStackListener(event -> {
			firePropertyChange(PROP_DIRTY);
			refresh();
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		toolBarManager = new ToolBarManager(SWT.FLAT);
		toolBarManager.createControl(parent);
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(TOOLBAR_ACTIONS)) {
			try {
				IToolbarAction action = (IToolbarAction) element.createExecutableExtension("class");
				if (action.canExecute(resourceSet)) {
					toolBarManager.add(action.getAction(resourceSet, getSite().getSelectionProvider()));
				}
			} catch (CoreException e) {
				Platform.getLog(GenericEditor.class).log(e.getStatus());
			}
		}
		toolBarManager.update(true);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), new Action() {
			@Override
			public void run() {
				commandStack.undo();
			}
		});
		values = new Composite(parent, SWT.NONE);
		values.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		values.setLayout(new GridLayout(2, false));
		refresh();
	}

	/**
	 * Shows the current attribute values of the root objects again.
	 */
	public void refresh() {
		if (values == null || values.isDisposed()) {
			return;
		}
		for (Control c : values.getChildren()) {
			c.dispose();
		}
		for (Resource resource : resourceSet.getResources()) {
			for (EObject root : resource.getContents()) {
				for (EAttribute attribute : root.eClass().getEAllAttributes()) {
					new Label(values, SWT.NONE).setText(attribute.getName());
					new Label(values, SWT.NONE).setText(String.valueOf(root.eGet(attribute)));
				}
			}
		}
		values.layout(true);
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	public ToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			for (Resource resource : resourceSet.getResources()) {
				resource.save(null);
			}
			commandStack.saveIsDone();
			firePropertyChange(PROP_DIRTY);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return commandStack.isSaveNeeded();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		values.setFocus();
	}
}
