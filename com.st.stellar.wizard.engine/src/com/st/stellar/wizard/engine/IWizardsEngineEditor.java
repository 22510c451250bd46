package com.st.stellar.wizard.engine;

/**
 * Marks the editor that shows a wizard of the wizards engine.
 */
public interface IWizardsEngineEditor {
}
