/*
 * Toolbar contribution that offers the wizard attached to the edited component. getAction treats
 * the current object as a resource set and takes the first Component found in it. It returns an
 * ExternalWizardAction for the extension registered under the component's wizard key, or a
 * disabled empty action when the component has no wizard.
 */
package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.Activator;
import com.st.stellar.wizard.engine.ui.actions.ExternalWizardAction;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emfforms.spi.editor.IToolbarAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;

public abstract class OpenBrowser implements IToolbarAction {


	/**
	 * @param resourceSet
	 * @return
	 */
	private Component getComponent(ResourceSet resourceSet) {
		// Returns the root of the first resource whose first root object is a Component, or null
		// if there is none.
		for(Resource r : resourceSet.getResources()) {
		    // retrieve the Component object in any Resource
			if( r.getContents().size()>0 && r.getContents().get(0) instanceof Component) {
				return (Component) r.getContents().get(0);
			}
		}
		return null;
	}

	/**
	 * Empty action for component without wizard
	 *
	 */
	protected final static class EmptyAction extends Action {

		/**
		 * Populate the action
		 */
		public EmptyAction() {
			setToolTipText("");
			setDescription("");
			setImageDescriptor(Activator.getDefault().getImageDescriptor(Activator.IMG_EMPTY));
			// Disabled, so the placeholder icon is shown but the action cannot be triggered.
			setEnabled(false);
		}

		@Override
		public void run() {
			// donothing
		}
	}
	
	@Override
	public Action getAction(Object currentObject, ISelectionProvider selectionProvider) {
		//retrieve the component
		Component comp = getComponent((ResourceSet)currentObject);
		
		String key = comp.getWizard();
		Action action = null;
		//Create the real action
		if( key != null ) {
			IExtension ext  =Activator.getDefault().getWizardExtension(key);
			// ExternalWizardAction reads its executable from the extension immediately, so the
			// lookup must find an extension for this key.
			action = new ExternalWizardAction(ext,(ResourceSet)currentObject);
		}else {
			action = new EmptyAction();
		}		
		return action;
	}
	
}
