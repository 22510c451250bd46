/*
 * Declares the component model's metadata, its name, namespace URI and prefix, the package
 * instance built by init on first access, and the ids of the Component class and of its two
 * attributes.
 */
package com.st.stellar.component;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The component model's package.
 */
public interface ComponentPackage extends EPackage {

	String eNAME = "component";

	String eNS_URI = "http://www.st.com/stellar/component";

	String eNS_PREFIX = "component";

	ComponentPackage eINSTANCE = com.st.stellar.component.impl.ComponentPackageImpl.init();

	int COMPONENT = 0;

	int COMPONENT__NAME = 0;

	int COMPONENT__WIZARD = 1;

	EClass getComponent();

	EAttribute getComponent_Name();

	EAttribute getComponent_Wizard();
}
