/*
 * Checks ExternalWizardDelegate.retrieveDelegate against the sample extension. For WIZARD_ID it
 * gives a WizardsEngine with the extension's description, both images, a template ending in
 * /wizard/wizard.html and the contributing bundle. An unknown id gives null, and an engine set up
 * with that id returns null from each of those getters.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.WIZARD_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.ui.WizardsEngine;

import org.junit.jupiter.api.Test;

/**
 * A wizard extension whose class is ExternalWizardDelegate.
 */
class ExternalWizardDelegateTest {

	@Test
	void delegateIsTheExtensionsWizardsEngineOnePerId() throws Exception {
		AbstractExternalWizard delegate = new ExternalWizardDelegate().retrieveDelegate(WIZARD_ID);
		WizardsEngine engine = (WizardsEngine) delegate;
		assertEquals("Configure the sample component", engine.getDescription());
		assertNotNull(engine.getImage());
		assertNotNull(engine.getDisableImage());
		assertTrue(engine.getTemplate().getPath().endsWith("/wizard/wizard.html"));
		assertEquals("com.st.stellar.component.sample", engine.getBundle().getSymbolicName());
		// A second, new delegate object returns the same instance, so the wizard is kept per id
		// and not per delegate.
		assertSame(delegate, new ExternalWizardDelegate().retrieveDelegate(WIZARD_ID));
	}

	@Test
	void unknownIdGivesNoDelegateAndAnEmptyEngine() throws Exception {
		assertNull(new ExternalWizardDelegate().retrieveDelegate("no.such.wizard"));
		WizardsEngine engine = new WizardsEngine();
		engine.setInitialization("no.such.wizard");
		assertNull(engine.getDescription());
		assertNull(engine.getImage());
		assertNull(engine.getDisableImage());
		assertNull(engine.getTemplate());
	}
}
