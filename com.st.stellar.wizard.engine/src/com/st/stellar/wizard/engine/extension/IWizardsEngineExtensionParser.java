package com.st.stellar.wizard.engine.extension;

/**
 * Reader of the extensions of the wizards engine extension point.
 */
public interface IWizardsEngineExtensionParser {
}
