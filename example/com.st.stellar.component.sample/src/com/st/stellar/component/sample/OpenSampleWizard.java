package com.st.stellar.component.sample;

import com.st.stellar.wizard.engine.ui.editors.OpenBrowser;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The wizard action of a sample component's editor; the sample's model is model/sample.ecore: a
 * component with a string, a bounded number (1 to 100), a boolean, an enumeration and a contained
 * output.
 */
public class OpenSampleWizard extends OpenBrowser {

	/**
	 * This must equal the nsURI of the sample package.
	 */
	static final String SAMPLE_NS_URI = "http://www.st.com/stellar/component/sample";

	@Override
	public boolean canExecute(Object currentObject) {
		return holdsSample(currentObject);
	}

	/**
	 * @return whether the resource set holds a sample component
	 */
	static boolean holdsSample(Object resourceSet) {
		// Only each resource's first root is checked; empty resources are skipped, and anything
		// other than a resource set gives false.
		return resourceSet instanceof ResourceSet && ((ResourceSet) resourceSet).getResources().stream()
				.anyMatch(r -> !r.getContents().isEmpty()
						&& SAMPLE_NS_URI.equals(r.getContents().get(0).eClass().getEPackage().getNsURI()));
	}
}
