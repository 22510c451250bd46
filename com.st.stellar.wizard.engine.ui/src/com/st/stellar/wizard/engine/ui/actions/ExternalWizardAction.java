/*
 * Turns a wizard extension into a toolbar action that launches that wizard on the model's
 * component. The constructor reads the wizard executable from the extension to fill in the label,
 * tooltip and icons. Running the action finds the component in the resource set and calls
 * run(Component). There, a wizard already registered as active for this action id and component is
 * reused; otherwise a fresh executable is built, initialised and started on an
 * ExternalWizardThread, which registers it as active. In both cases the command named after the
 * action id is then executed with the wizard as the event's application context.
 */
package com.st.stellar.wizard.engine.ui.actions;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.ui.Activator;
import com.st.stellar.wizard.engine.ui.handlers.IExternalWizardCommandHandler;
import com.st.stellar.wizard.engine.ui.handlers.WizardsEngineExtensionParser;
import com.st.stellar.wizard.engine.ui.handlers.WizardsExtensionParser;

import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class ExternalWizardAction extends Action {

	private IExtension extension;
	/**
	 * Executable read once for labels and icons; run(Component) builds its own local instance when
	 * no active wizard is found.
	 */
	private AbstractExternalWizard executable;
	private IFile _file = null;
	private ResourceSet rs;
	

	private static Logger logger = LogManager
			.getLogger(ExternalWizardAction.class);

	public ExternalWizardAction(IExtension extension, ResourceSet rs) {
		super();
		this.extension = extension;
		this.rs = rs;
		executable = (AbstractExternalWizard) WizardsExtensionParser
				.getExecutable(extension);

		// The extension's unique id becomes both the action id and the executable id, and
		// run(Component) derives the command id and the active-wizard key from it.
		setId(extension.getUniqueIdentifier());
		executable.setId(getId());

		// A missing name or description falls back to text built from the id; for example, id a.b
		// gives the label External Wizard a.b.
		if (executable.getName() != null) {
			setText(executable.getName());
		} else {
			setText("External Wizard " + executable.getId());
		}

		if (executable.getDescription() != null) {
			setToolTipText(executable.getDescription());
		} else {
			setToolTipText("Click to execute wizard " + executable.getId()
					+ "'");
		}

		// The disabled icon comes from the executable only when the executable also supplies an
		// enabled one; otherwise both icons are the plug-in's own wizard images.
		if (executable.getImageDescriptor() != null) {
			setImageDescriptor(executable.getImageDescriptor());
			setDisabledImageDescriptor(executable.getDisableImageDescriptor());

		} else {
			setImageDescriptor(Activator.getDefault().getImageDescriptor(
					Activator.IMG_WIZARD));
			setDisabledImageDescriptor(Activator.getDefault().getImageDescriptor(
					Activator.IMG_WIZARD_DIS));
		}

	}

	
	public AbstractExternalWizard getExecutable() {
		return executable;
	}
	
	
	@Override
	public void run() {
		
		Component comp = null;
		// Each resource whose first root object is a Component launches the wizard once; every
		// other resource only logs an error.
		for(Resource r : rs.getResources()) {
		    // retrieve the Component object in any Resource
			if( r.getContents().size()>0 && r.getContents().get(0) instanceof Component) {
				comp = (Component) r.getContents().get(0);
				run(comp);
			} else {
				logger.error("Cannot launch wizard !");
			}
		}
		
	}

	
	public void run(Component comp) {

		ICommandService cmdService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		// For an action id a.b the command looked up is a.b.command.
		Command cmd = cmdService.getCommand(getId() + ".command");

		String key = getId();
		// A wizard already registered for this id and component is reused, so no second thread or
		// initialisation happens for that pair.
		AbstractExternalWizard executable = Activator.getDefault()
				.getActiveWizard(key, comp);
		if (executable == null) {
			
			executable = (AbstractExternalWizard) WizardsExtensionParser	.getExecutable(extension);
			executable.setId(getId());

			IEditorPart editor = null;
			// A wizard that fails to initialise is neither run nor handed to the command.
			if (!executable.init(comp, editor, rs, WizardsEngineExtensionParser.getName(extension))) {
				logger.error("Error initializing wizard " + key);
				return;
			}

			// The thread registers the initialised wizard as active and runs it.
			Thread thread = new ExternalWizardThread(key, comp, executable);
			thread.start();
		}

		try {

			IEditorPart editor = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(IExternalWizardCommandHandler.KEY_EDITOR, editor);
			// The event carries the wizard as application context and a null editor under
			// KEY_EDITOR; executeWithChecks raises one of the caught exceptions if the command is
			// undefined, disabled or unhandled.
			ExecutionEvent event = new ExecutionEvent(cmd, params, null,
					executable);
			cmd.executeWithChecks(event);

		} catch (ExecutionException e) {
			logger.error(e);
		} catch (NotDefinedException e) {
			logger.error(e);
		} catch (NotEnabledException e) {
			logger.error(e);
		} catch (NotHandledException e) {
			logger.error(e);
		}

		super.run();
	}
}
