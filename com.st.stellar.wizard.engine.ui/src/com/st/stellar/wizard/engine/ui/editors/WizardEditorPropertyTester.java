/*
 * Answers Eclipse property-expression tests: it prints the property name, and for the "component"
 * property prints the expected value and reports true, while every other property tests false.
 */
package com.st.stellar.wizard.engine.ui.editors;

import org.eclipse.core.expressions.PropertyTester;

public class WizardEditorPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        System.out.println(property);
        
        if("component".equals(property)) {
            System.out.println(expectedValue.toString());
            return true;
        }
        
        return false;
    }

}
