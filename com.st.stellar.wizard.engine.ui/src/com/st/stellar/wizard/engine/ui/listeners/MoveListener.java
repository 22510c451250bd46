/*
 * Adds itself to the page's browser when constructed and turns button-1 drags into window.scrollBy
 * calls in the page's script. It shows a move cursor while the drag lasts, and dispose removes the
 * listeners.
 */
package com.st.stellar.wizard.engine.ui.listeners;

import com.st.stellar.wizard.engine.ui.Activator;
import com.st.stellar.wizard.engine.ui.editors.WizardsEnginePage;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

/**
 * Pans the wizard page while it is dragged with the first mouse button.
 */
public class MoveListener implements MouseListener, MouseMoveListener {

	private final Browser browser;

	/**
	 * Where the drag last was; null while no drag is going on.
	 */
	private Point last;

	public MoveListener(WizardsEnginePage page) {
		this.browser = page.getBrowser();
		browser.addMouseListener(this);
		browser.addMouseMoveListener(this);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (e.button == 1) {
			last = new Point(e.x, e.y);
			browser.setCursor(Activator.cursorMove);
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		if (last != null) {
			// Scrolls by the pointer's step reversed, so moving from y 300 to y 200 scrolls down
			// by 100 and the content follows the pointer.
			browser.evaluate("window.scrollBy(" + (last.x - e.x) + "," + (last.y - e.y) + ");");
			// Keeping the latest point makes each move scroll only by the step since the previous
			// one.
			last = new Point(e.x, e.y);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (last != null) {
			last = null;
			browser.setCursor(null);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void dispose() {
		if (!browser.isDisposed()) {
			browser.removeMouseListener(this);
			browser.removeMouseMoveListener(this);
		}
	}
}
