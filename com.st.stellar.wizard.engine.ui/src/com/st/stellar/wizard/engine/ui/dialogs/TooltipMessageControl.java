/*
 * Shows a plain text message in an information control with no status field, sized to fit the text
 * as soon as it is built.
 */
package com.st.stellar.wizard.engine.ui.dialogs;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class TooltipMessageControl extends DefaultInformationControl {

	/**
	 * @param parentShell
	 * @param tooltipMessage
	 */
	public TooltipMessageControl(Shell parentShell, String tooltipMessage
			) {
		super(parentShell, (String) null, null);

		// The text is set before the size hint is computed, so the shell is sized for this
		// message.
		setInformation(tooltipMessage);
		
		Point size = computeSizeHint();
        setSize(size.x, size.y);
	}

}
