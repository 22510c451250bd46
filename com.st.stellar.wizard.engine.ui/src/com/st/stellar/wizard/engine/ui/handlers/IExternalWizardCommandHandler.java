/*
 * Contract for a wizard command handler: execute runs the command, commit receives an EMF object,
 * and start and stop are notifications. KEY_EDITOR holds a parameter key.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EObject;

public interface IExternalWizardCommandHandler {

	public static final String KEY_EDITOR = "param.editor";
	public Object execute(ExecutionEvent event) throws ExecutionException;
	public void commit(EObject data);
	public void start();
	public void stop();
	
}
