/*
 * Drives the wizard state machine through a recording wizard whose loop runs on its own daemon
 * thread. Each test checks both the states reached and the exact order of calls made on the wizard
 * and on its handler or dirty listener. A test starts a transaction and waits, on the calling
 * thread, until the loop reports the expected state. It then sends further requests and checks the
 * recorded calls once the loop has ended.
 */
package com.st.stellar.wizard.engine.ui;

import static com.st.stellar.wizard.engine.ui.SampleWorkbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.WizardState;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard.WizardEvent;
import com.st.stellar.wizard.engine.ui.handlers.IExternalWizardCommandHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;

/**
 * The transition table of the wizards' state machine.
 */
class AbstractExternalWizardTest {

	/**
	 * A wizard that records what the state machine asks of it and of its handler.
	 */
	static class RecordingWizard extends AbstractExternalWizard {
		/**
		 * Written from the loop thread and read from the test thread, hence a copy-on-write list.
		 */
		final List<String> calls = new CopyOnWriteArrayList<>();
		/**
		 * The result stop() returns; setting it to false makes every stop fail.
		 */
		boolean stops = true;
		/**
		 * Started in the constructor, so every test has a running loop before its first request;
		 * as a daemon it cannot keep the test JVM alive if a test leaves it waiting.
		 */
		final Thread loop = new Thread(this);

		RecordingWizard(boolean withHandler) {
			// With a handler the start, commit and stop go through it and are recorded; without
			// one, the end of a stop is seen only through the dirty listener.
			if (withHandler) {
				setHandler(new IExternalWizardCommandHandler() {
					@Override public Object execute(ExecutionEvent event) { return null; }
					@Override public void commit(EObject data) { calls.add("handler.commit"); }
					@Override public void start() { calls.add("handler.start"); }
					@Override public void stop() { calls.add("handler.stop"); }
				});
			} else {
				setDirtyListener(e -> calls.add("dirty"));
			}
			loop.setDaemon(true);
			loop.start();
		}

		void await(WizardState state) {
			waitUntil(state.toString(), () -> getWizardStatus() == state);
		}

		/**
		 * Ends the transaction and checks that the loop ended in STATUS_END.
		 */
		void end() throws InterruptedException {
			endTransaction();
			// Waits at most five seconds, then asserts that the thread ended, so a stuck loop
			// fails the test instead of hanging it.
			loop.join(5000);
			assertFalse(loop.isAlive());
			assertEquals(WizardState.STATUS_END, getWizardStatus());
		}

		@Override public boolean start(EObject root) { calls.add("start"); return true; }
		@Override public boolean stop() { calls.add("stop"); return stops; }
		@Override public boolean sync() { calls.add("sync"); return true; }
		@Override public void cleanUp() { calls.add("cleanUp"); }
		@Override public String getName() { return null; }
		@Override public String getDescription() { return null; }
		@Override public Image getImage() { return null; }
		@Override public ImageDescriptor getImageDescriptor() { return null; }
		@Override public Image getDisableImage() { return null; }
		@Override public ImageDescriptor getDisableImageDescriptor() { return null; }
		@Override public boolean init(Component root, IEditorPart editor, ResourceSet set, String title) { return true; }
	}

	@Test
	void endFromStartedStopsThenEndsThroughTheHandler() throws Exception {
		RecordingWizard wizard = new RecordingWizard(true);
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		wizard.end();
		// stop runs twice: first to close the transaction with the handler's commit and stop, then
		// once more before the clean-up.
		assertEquals(List.of("handler.start", "start", "stop", "handler.commit", "handler.stop", "stop", "handler.stop",
				"cleanUp"), wizard.calls);
	}

	@Test
	void endThroughTheDirtyListener() throws Exception {
		RecordingWizard wizard = new RecordingWizard(false);
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		wizard.endTransaction();
		waitUntil("the loop's end", () -> !wizard.loop.isAlive());
		assertEquals(WizardState.STATUS_END, wizard.getWizardStatus());
		assertEquals(List.of("start", "stop", "dirty", "stop", "cleanUp"), wizard.calls);
	}

	@Test
	void endRequestedWhileStoppingWaitsForTheStop() throws Exception {
		RecordingWizard wizard = new RecordingWizard(true);
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		// Both requests are sent inside one block synchronized on the wizard, so the end is asked
		// for while the stop is still pending; the calls must equal those of a plain end.
		synchronized (wizard) {
			wizard.stopTransaction();
			wizard.endTransaction();
		}
		wizard.loop.join(5000);
		assertFalse(wizard.loop.isAlive());
		assertEquals(List.of("handler.start", "start", "stop", "handler.commit", "handler.stop", "stop", "handler.stop",
				"cleanUp"), wizard.calls);
	}

	@Test
	void failedStopGoesBackToIdleWhereAnEndEndsTheLoop() throws Exception {
		RecordingWizard wizard = new RecordingWizard(true);
		wizard.stops = false;
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		// Because stop returns false, the loop goes back to STATUS_IDLE after the commit and keeps
		// running.
		wizard.stopTransaction();
		wizard.await(WizardState.STATUS_IDLE);
		assertTrue(wizard.calls.contains("handler.commit"));
		assertTrue(wizard.loop.isAlive());
		wizard.end();
	}

	@Test
	void endWhoseStopFailsStillEndsTheLoop() throws Exception {
		RecordingWizard wizard = new RecordingWizard(true);
		wizard.stops = false;
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		wizard.end();
	}

	@Test
	void eventWithoutTransitionIsIgnoredAndASynchronizedWizardEnds() throws Exception {
		RecordingWizard wizard = new RecordingWizard(true);
		wizard.beginTransaction();
		wizard.await(WizardState.STATUS_STARTED);
		// START_OK has no transition from STATUS_STARTED, so the state is kept and the sync
		// request that follows is still served.
		wizard.sendEvent(WizardEvent.START_OK);
		wizard.syncTransaction();
		wizard.await(WizardState.STATUS_SYNCHRONIZED);
		assertTrue(wizard.calls.contains("sync"));
		wizard.end();
	}

	@Test
	void eventSentWhileTheLoopIsNotRunningIsDroppedAndIdleForced() {
		// A WizardsEngine whose loop was never started: the event is dropped, the queue stays
		// empty and the state is forced to STATUS_IDLE.
		AbstractExternalWizard wizard = new WizardsEngine();
		wizard.setWizardStatus(WizardState.STATUS_STARTED);
		wizard.sendEvent(WizardEvent.STOP_TRANSACTION);
		assertEquals(WizardState.STATUS_IDLE, wizard.getWizardStatus());
		assertTrue(wizard._orders.isEmpty());
	}
}
