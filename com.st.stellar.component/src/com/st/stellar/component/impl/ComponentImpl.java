/*
 * Holds a component's name and wizard id in plain fields and exposes them through EMF's reflective
 * accessors. These map feature ids 0 and 1 to the typed getters and setters and pass any other id
 * to the superclass. Each setter raises a SET notification carrying the old and new value when
 * adapters listen, so editors and command stacks see the change.
 */
package com.st.stellar.component.impl;

import com.st.stellar.component.Component;
import com.st.stellar.component.ComponentPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Implementation of the component classes; a subclass's own features are held as dynamic features.
 */
public class ComponentImpl extends MinimalEObjectImpl.Container implements Component {

	protected String name = null;

	protected String wizard = null;

	@Override
	protected EClass eStaticClass() {
		// Reading eINSTANCE loads the package interface, whose initializer runs
		// ComponentPackageImpl.init on first use.
		return ComponentPackage.eINSTANCE.getComponent();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The notification is built only when some adapter is attached, so objects without
		// adapters skip it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ComponentPackage.COMPONENT__NAME, oldName, name));
	}

	@Override
	public String getWizard() {
		return wizard;
	}

	@Override
	public void setWizard(String newWizard) {
		String oldWizard = wizard;
		wizard = newWizard;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ComponentPackage.COMPONENT__WIZARD, oldWizard,
					wizard));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ComponentPackage.COMPONENT__NAME:
			return getName();
		case ComponentPackage.COMPONENT__WIZARD:
			return getWizard();
		}
		// Ids past 1 are not declared here and are left to the superclass, which holds a
		// subclass's own features.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ComponentPackage.COMPONENT__NAME:
			setName((String) newValue);
			return;
		case ComponentPackage.COMPONENT__WIZARD:
			setWizard((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ComponentPackage.COMPONENT__NAME:
			setName(null);
			return;
		case ComponentPackage.COMPONENT__WIZARD:
			setWizard(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ComponentPackage.COMPONENT__NAME:
			// Set means non-null here, so eUnset(0) and setName(null) both make eIsSet(0) false.
			return name != null;
		case ComponentPackage.COMPONENT__WIZARD:
			return wizard != null;
		}
		return super.eIsSet(featureID);
	}
}
