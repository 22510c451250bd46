package com.st.stellar.component.sample;

import com.st.stellar.component.impl.ComponentImpl;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The sample component's package, read from model/sample.ecore: a component with a string, a
 * bounded number (1 to 100), a boolean and an enumeration.
 */
public final class SamplePackage {

	public static final EPackage eINSTANCE = load();

	private SamplePackage() {
	}

	private static EPackage load() {
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource = resourceSet.getResource(
				URI.createPlatformPluginURI("/com.st.stellar.component.sample/model/sample.ecore", true), true);
		EPackage ePackage = (EPackage) resource.getContents().get(0);
		// Its objects are components: the inherited name and wizard are held by ComponentImpl,
		// the sample's own attributes as its dynamic features.
		ePackage.setEFactoryInstance(new EFactoryImpl() {
			@Override
			protected EObject basicCreate(EClass eClass) {
				ComponentImpl component = new ComponentImpl() {
				};
				component.eSetClass(eClass);
				return component;
			}
		});
		return ePackage;
	}

	/**
	 * @return whether the resource set holds a sample component
	 */
	static boolean holdsSample(Object resourceSet) {
		return resourceSet instanceof ResourceSet && ((ResourceSet) resourceSet).getResources().stream()
				.anyMatch(r -> !r.getContents().isEmpty() && r.getContents().get(0).eClass().getEPackage() == eINSTANCE);
	}
}
