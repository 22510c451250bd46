/*
 * Checks the plug-in's start through its shared instance. Every icon key resolves in the image
 * registry, and the sample wizard extension is registered with a command defined in the wizard
 * category and served by the external wizard handler. The active wizard is tracked per wizard id
 * and per component instance.
 */
package com.st.stellar.wizard.engine.ui;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.WIZARD_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.handlers.ExternalWizardCommandHandler;
import com.st.stellar.wizard.engine.ui.handlers.ExternalWizardDelegate;

import org.eclipse.core.commands.Command;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's start and its wizard registry.
 */
class ActivatorTest {

	/**
	 * The running plug-in's shared instance, so these tests need the workbench up.
	 */
	private final Activator activator = Activator.getDefault();

	@Test
	void imageRegistryHoldsEveryIcon() {
		for (String key : new String[] { Activator.IMG_ZOOM_IN, Activator.IMG_ZOOM_OUT, Activator.IMG_ZOOM_DEFAULT,
				Activator.IMG_ENABLED, Activator.IMG_DISABLED, Activator.IMG_FIT_MODE, Activator.IMG_WIZARD,
				Activator.IMG_WIZARD_DIS, Activator.IMG_EMPTY, Activator.IMG_RESET }) {
			assertNotNull(activator.getImage(key), key);
		}
	}

	@Test
	void wizardExtensionGetsACommandInTheWizardCategory() throws Exception {
		assertTrue(activator.getWizardsRegistryKeys().contains(WIZARD_ID));
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The command's id is the wizard extension's id followed by .command.
		Command command = commands.getCommand(WIZARD_ID + ".command");
		assertTrue(command.isDefined());
		assertEquals("com.st.stellar.wizard.category", command.getCategory().getId());
		assertTrue(command.getHandler() instanceof ExternalWizardCommandHandler);
	}

	@Test
	void activeWizardIsKeptPerComponentAndUnknownNamesGiveNull() {
		EPackage sample = EPackage.Registry.INSTANCE.getEPackage("http://www.st.com/stellar/component/sample");
		// Two distinct instances of the same sample class show that active wizards are keyed on
		// the component object and not on its class.
		Component one = (Component) EcoreUtil.create((EClass) sample.getEClassifier("SampleComponent"));
		Component two = (Component) EcoreUtil.create(one.eClass());
		AbstractExternalWizard wizard = new ExternalWizardDelegate();
		assertNull(activator.getWizardExtension("no.such.wizard"));
		// For an id with no registered extension the set is ignored and the get returns null.
		activator.setActiveWizard("no.such.wizard", one, wizard);
		assertNull(activator.getActiveWizard("no.such.wizard", one));

		activator.setActiveWizard(WIZARD_ID, one, wizard);
		assertSame(wizard, activator.getActiveWizard(WIZARD_ID, one));
		assertNull(activator.getActiveWizard(WIZARD_ID, two));
		// Resetting with null clears the entry for that component.
		activator.resetActiveWizard(WIZARD_ID, one, null);
		assertNull(activator.getActiveWizard(WIZARD_ID, one));
	}
}
