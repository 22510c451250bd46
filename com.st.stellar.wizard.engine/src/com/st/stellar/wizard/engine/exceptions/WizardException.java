package com.st.stellar.wizard.engine.exceptions;

/**
 * Failure of the wizards engine, such as a property path that does not resolve.
 */
public class WizardException extends Exception {

	/**
	 * Change this if the serialized form stops being compatible.
	 */
	private static final long serialVersionUID = 1L;

	public WizardException(String message) {
		super(message);
	}
}
