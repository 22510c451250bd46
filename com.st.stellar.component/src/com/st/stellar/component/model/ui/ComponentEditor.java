package com.st.stellar.component.model.ui;

import org.eclipse.emfforms.spi.editor.GenericEditor;

/**
 * The editor of component files, the component's configurator: the generic model editor, whose
 * toolbar holds the actions contributed for the component (its wizard, its reset).
 */
public class ComponentEditor extends GenericEditor {
}
