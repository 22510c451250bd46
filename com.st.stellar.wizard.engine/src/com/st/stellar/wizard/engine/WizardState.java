package com.st.stellar.wizard.engine;

/**
 * States of a wizard's transaction.
 */
public enum WizardState {
	/**
	 * Reordering the constants changes their ordinal() and compareTo() results.
	 */
	STATUS_IDLE, STATUS_STARTING, STATUS_STARTED, STATUS_STOPPING, STATUS_STOPPED, STATUS_SYNCHRONIZING,
	STATUS_SYNCHRONIZED, STATUS_END
}
