/*
 * Stand-in for the EMF Forms editor API, which no package registry serves: a toolbar contribution
 * of the generic model editor.
 */
package org.eclipse.emfforms.spi.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * An action the generic editor puts in its toolbar, contributed through the extension point
 * org.eclipse.emfforms.stub.toolbarActions.
 */
public interface IToolbarAction {

	/**
	 * The editor asks this before it adds the action.
	 *
	 * @param currentObject the editor's resource set
	 * @return whether the action belongs in the toolbar for this object
	 */
	boolean canExecute(Object currentObject);

	/**
	 * @param currentObject the editor's resource set
	 * @param selectionProvider the editor's selection provider
	 * @return the action to show
	 */
	Action getAction(Object currentObject, ISelectionProvider selectionProvider);
}
