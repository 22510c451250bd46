/*
 * Command handler that starts an external wizard's transaction. Each execution builds a new inner
 * handler, which reads the wizard from the event's application context, registers itself as that
 * wizard's handler and calls beginTransaction. The inner handler's commit, start and stop methods
 * do nothing.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EObject;

public class ExternalWizardCommandHandler extends AbstractHandler {
	
	public class ExternalWizardCommandHandlerInstance implements IExternalWizardCommandHandler {
		private AbstractExternalWizard executable;
		
		@Override
		public Object execute(ExecutionEvent event) throws ExecutionException {
			
			// The application context must be an AbstractExternalWizard: any other type fails the
			// cast, and null fails the assertion.
			executable = (AbstractExternalWizard)event.getApplicationContext();
			Assert.isNotNull(executable);
			executable.setHandler(this);
			executable.beginTransaction();
			return null;
		}

		@Override
		public void commit(EObject data) {
		}

		@Override
		public void start() {
			
		}

		@Override
		public void stop() {
			
		}
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new ExternalWizardCommandHandlerInstance().execute(event);
		return null;
	}


}
