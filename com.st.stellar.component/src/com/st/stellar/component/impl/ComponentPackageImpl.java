/*
 * Builds the component model's EPackage once. init creates the package, defines the Component
 * class with its optional string attributes name and wizard, freezes the package and registers it
 * under the namespace URI. Its factory answers every EClass with a ComponentImpl, so instances of
 * classes that extend Component share the two static fields.
 */
package com.st.stellar.component.impl;

import com.st.stellar.component.Component;
import com.st.stellar.component.ComponentPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ComponentPackageImpl extends EPackageImpl implements ComponentPackage {

	private EClass componentEClass = null;

	/**
	 * Once true, init returns the package found in the global registry instead of building another
	 * one.
	 */
	private static boolean isInited = false;

	private ComponentPackageImpl() {
		// Components of concrete classes that extend Component are made by this factory too,
		// their own features held as dynamic features.
		super(eNS_URI, new EFactoryImpl() {
			@Override
			protected EObject basicCreate(EClass eClass) {
				return new ComponentImpl();
			}
		});
	}

	public static ComponentPackage init() {
		if (isInited) {
			return (ComponentPackage) EPackage.Registry.INSTANCE.getEPackage(ComponentPackage.eNS_URI);
		}
		ComponentPackageImpl thePackage = new ComponentPackageImpl();
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Freezing comes only after both building steps, and registration after freezing, so the
		// registry never holds a half-built package.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ComponentPackage.eNS_URI, thePackage);
		return thePackage;
	}

	@Override
	public EClass getComponent() {
		return componentEClass;
	}

	@Override
	public EAttribute getComponent_Name() {
		// Relies on the order in createPackageContents: name is feature 0 and wizard feature 1,
		// matching COMPONENT__NAME and COMPONENT__WIZARD.
		return (EAttribute) componentEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getComponent_Wizard() {
		return (EAttribute) componentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Creates only the bare class and attributes by id; names and types are set later in
	 * initializePackageContents, which looks these objects up again.
	 */
	private void createPackageContents() {
		componentEClass = createEClass(COMPONENT);
		createEAttribute(componentEClass, COMPONENT__NAME);
		createEAttribute(componentEClass, COMPONENT__WIZARD);
	}

	private void initializePackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		initEClass(componentEClass, Component.class, "Component", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Each attribute is a single optional string with a null default and is not unsettable, so
		// ComponentImpl tracks presence by null alone.
		initEAttribute(getComponent_Name(), ecorePackage.getEString(), "name", null, 0, 1, Component.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComponent_Wizard(), ecorePackage.getEString(), "wizard", null, 0, 1, Component.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Places the package in a resource whose URI is the namespace URI.
		createResource(eNS_URI);
	}
}
