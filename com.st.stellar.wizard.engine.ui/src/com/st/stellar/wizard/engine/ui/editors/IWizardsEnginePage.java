package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.wizard.engine.exceptions.WizardException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Operations on the wizard page that the browser-side functions call.
 */
public interface IWizardsEnginePage {

	/**
	 * @param function
	 */
	void addBrowserFunction(BrowserFunction function);

	/**
	 * Build a handler wrapping the name of the JS method allowing to call the 
     * the Wizards Engine Java method
     * This method is exposed to the Browser so that when the property of the
     * model changed (SpinnerPicker, DropDown.... click), this method is called
     * to adjust the lower value range to be consistent with upper range
	 * @param href the name of the method
	 * @param arguments the arguments
	 * @return handler
	 */
	Object buildCallJSHandler(String href, Object[] arguments);

	/**
	 * @param errorMessage
	 * @param x
	 * @param y
	 */
	void displayTooltip(String errorMessage, int x, int y);

	/**
	 * Build a handler allowing to display the popup dialog to edit the
	 * model's property
	 * This method is exposed to the Browser so that when the property of the
     * model changed (SpinnerPicker, DropDown.... click), this method is called
     * to display the property dialog
	 * @param href the name of the property
	 * @param x
	 * @param y
	 */
	void buildPropertyHandler(String href, int x, int y);

	/**
	 * Provide the current error message associated to the defined property
	 * @param path
	 * @return Object
	 */
	Object getPropertyError(String path);

	/**
	 * Returned the current value associated to the defined property
	 * @param path
	 * @return Object
	 */
	Object getPropertyValue(String path);

	/**
	 * Set the current value associated to the defined property
	 * @param path
	 * @param value
	 */
	void setPropertyValue(String path, Object value);

	/**
	 * @param href
	 */
	void toggleBooleanValue(String href);

	/**
	 * Shows a menu for the property at href, placed at x,y in the browser.
	 */
	void buildMenuHandler(Browser browser, String href, int x, int y);

	/**
	 * Resolves a property path to its model object, or throws WizardException.
	 */
	EObject buildPropertyFromPath(String path) throws WizardException;

	/**
	 * Return the object containing useful user data (context).
	 * @return object
	 */
	Object wizardInit();

	/**
	 * Marks the page as modified or unmodified.
	 */
	void setDirty(boolean dirty);
	
	void refresh();

	void refreshImage();
	
}
