package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.Activator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emfforms.spi.editor.IToolbarAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Toolbar contribution whose action resets the Component's values through the subclass.
 */
public abstract class ResetWizard implements IToolbarAction {

	/**
	 * Reset the values
	 * @param comp
	 */
	protected abstract void resetValues(Component comp);

	/**
	 * Obtains the component
	 * @param resourceSet
	 * @return
	 */
	private Component getComponent(ResourceSet resourceSet) {
		// Returns the first Component found among the resource roots, or null.
		for(Resource r : resourceSet.getResources()) {
		    // retrieve the Component object in any Resource
			if( r.getContents().size()>0 && r.getContents().get(0) instanceof Component) {
				return (Component) r.getContents().get(0);
			}
		}
		return null;
	}

	/**
	 * Action to perform the reset
	 */
	protected final static class ResetAction extends Action {
		
		/**
		 * The component may be null if the resource set has none; resetValues then receives null.
		 */
		private  Component comp  = null;
		private ResetWizard resetWizard = null ;

		/**
		 * Populate
		 * @param resetWizard
		 * @param comp
		 */
		public ResetAction(ResetWizard resetWizard,Component comp) {
			this.comp  = comp;
			this.resetWizard = resetWizard;
			setToolTipText("Reset to default values");
			setDescription("");
			setImageDescriptor(Activator.getDefault().getImageDescriptor(Activator.IMG_RESET));
			setEnabled(true);
		}

		@Override
		public void run() {
			resetWizard.resetValues(comp);		
		}
	}

	@Override
	public Action getAction(Object currentObject, ISelectionProvider selectionProvider) {
		//retrieve the component
		Component comp = getComponent((ResourceSet)currentObject);
	
		//Create the real action
		return new ResetAction(this,comp);
	}
	
}
