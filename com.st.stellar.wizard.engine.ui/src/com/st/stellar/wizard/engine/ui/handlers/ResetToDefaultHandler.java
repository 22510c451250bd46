/*
 * Resets the component open in the active component editor to the defaults of its model class,
 * after the user confirms. A fresh instance is created from the component's own EClass factory.
 * Its changeable, non-derived feature values are captured in an EObjectState and written onto the
 * edited component. The wizard and name attributes are then set again through the editing domain's
 * command stack, and a configurator reset is queued to run later on the UI thread. The handler
 * reports itself enabled only while a ComponentEditor is the active editor.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import com.google.common.collect.Lists;
import com.st.stellar.component.API.ComponentAPI;
import com.st.stellar.component.Component;
import com.st.stellar.component.ComponentPackage;
import com.st.stellar.component.model.ui.ComponentEditor;
import com.st.stellar.wizard.engine.ui.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ResetToDefaultHandler implements IHandler {

	/**
	 * Disabled action with an empty tooltip, an empty description and the activator's empty image;
	 * its run method does nothing.
	 */
	static protected final class ResetAction extends Action {
		public void run() {
		}

		public ResetAction() {

			setToolTipText("");
			setDescription("");
			setImageDescriptor(Activator.getDefault().getImageDescriptor(
					Activator.IMG_EMPTY));
			setEnabled(false);
		}
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returns the first resource's root object that is a Component, scanning resources in the
	 * set's order and looking only at each resource's first root. Returns null when no resource
	 * qualifies, including when every resource is empty.
	 */
	private Component getComponent(ResourceSet resourceSet) {
		for (Resource r : resourceSet.getResources()) {
			if ((r.getContents().size() > 0)
					&& (r.getContents().get(0) instanceof Component)) {
				return (Component) r.getContents().get(0);
			}
		}
		return null;
	}

	/**
	 * Snapshot of an object's feature values keyed by feature, taken once in the constructor and
	 * replayed onto another object by copyStateTo. A null object gives an empty map, so copying
	 * that snapshot changes nothing.
	 */
	public class EObjectState extends HashMap<EStructuralFeature, Object> {

		private static final long serialVersionUID = 7174747402142218513L;

		public EObjectState(EObject o) {
			if (o == null) {
				return;
			}
			// fill the state map with:
			// - all changeable features
			// - all non derived features
			// - not feature map items
			EClass cls = o.eClass();
			for (EStructuralFeature f : cls.getEAllStructuralFeatures()) {
				if (f.isChangeable() && !f.isDerived()) {
					Object value = o.eGet(f);
					// FeatureMap values are left out of the snapshot.
					if (!(value instanceof FeatureMap)) {
						updateMap(f, value);
					}
				}
			}
		}

		private void updateMap(EStructuralFeature f, Object value) {
			// Multi-valued features are stored as a new ArrayList holding the list's elements, so
			// the snapshot keeps its contents even if the source EList changes later.
			if (value instanceof EList<?>) {
				EList<?> list = (EList<?>) value;
				put(f, Lists.newArrayList(list));
			} else {
				put(f, value);
			}
		}

		/**
		 * Sets each stored feature on the target with eSet, in HashMap iteration order, so no
		 * order between features is guaranteed. The target must have every snapshotted feature,
		 * which holds when it has the same EClass as the snapshot's source.
		 */
		public void copyStateTo(EObject o) {
			for (Map.Entry<EStructuralFeature, Object> e : entrySet()) {
				o.eSet(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow window = workbench
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window
						.getActivePage();
				if (page != null) {
					IEditorPart editor = page.getActiveEditor();
					ComponentEditor componentEditor = (ComponentEditor) editor;
					Component comp = getComponent(componentEditor.getResourceSet());
					if (MessageDialog
							.openQuestion(Display.getDefault().getActiveShell(), "Reset confirmation",
									"Clock values are going to be reset to their default values. Do you aggree?")) {
						// The wizard value is read before the reset and written back below, so the
						// defaults cannot replace it.
						String wizard = comp.getWizard();
						EFactory componentFactory = comp.eClass().getEPackage().getEFactoryInstance();
						// The default instance comes from the factory of the component's own
						// package and class, so its feature values are that class's defaults.
						EObject defaultComponent = componentFactory.create(comp.eClass());
						EObjectState state = new EObjectState(defaultComponent);
						// These values are applied with direct eSet calls, not through the editing
						// domain's command stack like the two attributes set below.
						state.copyStateTo(comp);
				        EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(comp);
				        EAttribute attribute = ComponentPackage.eINSTANCE.getComponent_Wizard();  
				        EClassifier eClassifier = attribute.getEType();
				        if (eClassifier instanceof EDataType) {
				            EDataType eDataType = (EDataType) eClassifier;
				            EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
				            // The saved wizard string is converted through the attribute's data
				            // type factory, then set with a SetCommand executed on the domain's
				            // command stack.
				            Object newValue = eFactory.createFromString(eDataType, wizard);
				            Command command = SetCommand.create(editingDomain, comp, attribute, newValue);
				            editingDomain.getCommandStack().execute(command);
				        }
						// reset component name to the file name without extension
				        attribute = ComponentPackage.eINSTANCE.getComponent_Name();  
				        eClassifier = attribute.getEType();
				        if (eClassifier instanceof EDataType) {
				            EDataType eDataType = (EDataType) eClassifier;
				            EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
				            // The name becomes the resource file name without its last extension;
				            // for example, a URI ending in board.comp gives board.
				            Object newValue = eFactory.createFromString(eDataType, fileName(comp.eResource().getURI()));
				            Command command = SetCommand.create(editingDomain, comp, attribute, newValue);
				            editingDomain.getCommandStack().execute(command);
				        }
				        // Queued on the current thread's display, so the configurator reset runs
				        // after this handler returns and after the two attribute commands above.
				        Display.getCurrent().asyncExec(new Runnable(){
							@Override
							public void run() {
								ComponentAPI.resetConfigurator(comp);
								
							}});
				}
				}
			}
		}
		// Always returns null, whether or not the user confirmed.
		return null;
	}

	/**
	 * Takes the last URI segment and cuts it at its last dot, so a.b.comp gives a.b. Returns null
	 * when the URI has no segments or the last segment has no dot.
	 */
	private String fileName(URI uri) {
		int len = uri.segmentCount();
		if (len == 0) {
			return null;
		}
		String lastSegment = uri.segment(len - 1);
		int dotIndex = lastSegment.lastIndexOf('.');
		return (dotIndex < 0) ? null : lastSegment.substring(0, dotIndex);
	}

	/**
	 * Enabled only while the active editor of the active page in the active window is a
	 * ComponentEditor; returns false when any of these is missing.
	 */
	@Override
	public boolean isEnabled() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow window = workbench
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window
						.getActivePage();
				if (page != null) {
					IEditorPart editor = page.getActiveEditor();
					if (editor instanceof ComponentEditor) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Always reports the handler as handled, so availability is decided by isEnabled alone.
	 */
	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}
}
