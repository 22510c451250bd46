/*
 * Runs an external wizard as a state machine on its own thread. Callers post WizardEvent values
 * into a concurrent queue through sendEvent and its shorthand methods. run polls that queue, looks
 * up a Callable keyed by the current status and the event, and calls it. The callables set the
 * next status, call the abstract start, stop or sync hooks, notify either the command handler or,
 * when one is set, the dirty listener on the SWT display thread, and often queue a follow-up
 * event. A callable returning false ends the loop, after which cleanUp runs, and events sent
 * before beginTransaction or run has set the running flag are dropped.
 */
package com.st.stellar.wizard.engine.ui;

import com.st.stellar.wizard.engine.WizardState;
import com.st.stellar.wizard.engine.extension.IExternalWizard;
import com.st.stellar.wizard.engine.ui.handlers.IExternalWizardCommandHandler;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;

/**
 * This class describes the wizard as a state machine driven by queued events.
 * Transitions are looked up from the current state and the received event.
 */
abstract public class AbstractExternalWizard implements Runnable, IExternalWizard {

	/**
	 * Read and written only through the synchronized accessors, so the display thread and the loop
	 * thread see one value; it forms the first half of every lookup key in _handlers.
	 */
	private WizardState status = WizardState.STATUS_IDLE;

	private String id;

	/**
	 * Requests such as BEGIN_TRANSACTION, STOP_TRANSACTION or UPDATE_WIZARD_CONTENT come from
	 * callers, while the _OK and _KO values report outcomes, mostly queued by the transition
	 * callables themselves.
	 */
	public enum WizardEvent {
		BEGIN_TRANSACTION, END_TRANSACTION, STOP_TRANSACTION, SYNC_TRANSACTION, UPDATE_WIZARD_CONTENT, START_OK, START_KO, STOP_OK, STOP_KO, SYNC_OK, SYNC_KO, END_OK, END_KO
	}

	/**
	 * When non-null, commits and starts go through this listener on the display thread instead of
	 * handler; the choice is made at each transition, so setting it mid-transaction switches the
	 * path.
	 */
	private Listener dirtyListener = null;
	private IEditorPart editor = null;
	/**
	 * The transition entries call start, commit and stop on it whenever dirtyListener is null, so
	 * it must be set in that case; only the STOPPED end entries check it for null.
	 */
	private IExternalWizardCommandHandler handler;

	protected EObject root;
	protected boolean rootState = true;
	protected IEditorPart baseEditor;

	// Thread management:
	private volatile boolean isRunning = false;
	/**
	 * Filled from any thread by sendEvent and drained only by run, one event per iteration in
	 * arrival order; events still queued when the loop ends stay there for a later run.
	 */
	Queue<WizardEvent> _orders = new ConcurrentLinkedQueue<WizardEvent>();
	/**
	 * Set when an end arrives while a stop must happen first; the stop outcome entries clear it
	 * and queue END_TRANSACTION once their status is settled. Only the callables touch it, so it
	 * lives on the loop thread.
	 */
	private boolean _endRequested = false;

	private String initialization;

	public String getId() {
		return id;
	}

	public String getInitialization() {
		return this.initialization;
	}

	public void setInitialization(String initialization) {
		this.initialization = initialization;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHandler(IExternalWizardCommandHandler handler) {
		this.handler = handler;
	}

	/**
	 * Static, so one logger and one level are shared by every wizard instance.
	 */
	public final static Logger logger = LogManager.getLogger(AbstractExternalWizard.class.getName());

	/**
	 * Gets the status of this Wizard
	 * 
	 * @return The current status
	 */
	public synchronized WizardState getWizardStatus() {
		return this.status;
	}

	/**
	 * This is used to send an external event to the Wizard to modify its current
	 * state
	 * 
	 * @param event
	 *            Received from outside during transaction
	 */
	public synchronized void sendEvent(WizardEvent event) {
		// While the loop runs the event is only queued, so the caller never runs a transition
		// itself; once the loop has ended the event is discarded and the status forced back to
		// IDLE, which replaces STATUS_END after an end.
		if (this.isRunning == true) {
			logger.info("send event " + event.toString());
			this._orders.add(event);
		} else {
			setWizardStatus(WizardState.STATUS_IDLE);
		}
	}

	public synchronized void setWizardStatus(WizardState status) {
		logger.info("setWizardStatus to " + status.toString());
		this.status = status;
	}

	/**
	 * Resets the wizard to the idle state and queues the beginning of a new
	 * transaction
	 */
	public synchronized void beginTransaction() {
		// Raises the shared logger to WARN, so info messages from here on, including the status
		// line below, are dropped in every instance while warn and error still pass.
		logger.setLevel(Level.WARN);
		setWizardStatus(WizardState.STATUS_IDLE);
		logger.info("Status : " + getWizardStatus());
		if (this.isRunning == true) {
			logger.info("Wizard already launched");
		}
		// Set before sendEvent so the BEGIN_TRANSACTION is queued rather than dropped; a second
		// call while running forces IDLE at once, so the queued BEGIN starts again through the
		// IDLE entry.
		this.isRunning = true;
		sendEvent(WizardEvent.BEGIN_TRANSACTION);
	}

	/**
	 * Requests the end of the current transaction.
	 */
	public synchronized void endTransaction() {
		sendEvent(WizardEvent.END_TRANSACTION);
	}

	public void syncTransaction() {
		sendEvent(WizardEvent.SYNC_TRANSACTION);
	}

	public void updateWizard() {
		sendEvent(WizardEvent.UPDATE_WIZARD_CONTENT);
	}

	public void stopOK() {
		sendEvent(WizardEvent.STOP_OK);
	}

	public void stopKO() {
		sendEvent(WizardEvent.STOP_KO);
	}

	public void syncOK() {
		sendEvent(WizardEvent.SYNC_OK);
	}

	public void syncKO() {
		sendEvent(WizardEvent.SYNC_KO);
	}

	public void stopTransaction() {
		sendEvent(WizardEvent.STOP_TRANSACTION);
	}

	/**
	 * Hooks called on the loop thread; the results of start and stop pick the _OK or _KO event
	 * queued next, while the result of sync is not read by the callables.
	 */
	abstract public boolean start(EObject rootObject);

	abstract public boolean stop();

	abstract public boolean sync();

	public EObject getRoot() {
		return this.root;
	}

	/**
	 * Builds the key as the state's string, a colon, then the event name, e.g. BEGIN_TRANSACTION
	 * in IDLE gives the IDLE state's string followed by ":BEGIN_TRANSACTION".
	 */
	private String index(WizardState state, WizardEvent event) {
		return state.toString() + ":" + event.toString();
	}

	/**
	 * Transition table filled once by the instance initializer of an anonymous HashMap subclass;
	 * each callable's return says whether run keeps looping.
	 */
	HashMap<String, Callable<Boolean>> _handlers = new HashMap<String, Callable<Boolean>>() {
		private static final long serialVersionUID = 5431421761017698050L;
		{
			// Calls handler.start, or posts the display-thread runnable, before the start hook,
			// then queues START_OK or START_KO; the status stays STARTING until that event is
			// handled on a later iteration.
			put(index(WizardState.STATUS_IDLE, WizardEvent.BEGIN_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Send start message to the wizard handler
					setWizardStatus(WizardState.STATUS_STARTING);

					if (dirtyListener != null)
						handleCompositeStart();
					else
						handler.start();
					if (start(root)) {
						logger.info("Starting wizard " + getId());
						sendEvent(WizardEvent.START_OK);
					} else {
						logger.error("Cannot start wizard " + getId());
						sendEvent(WizardEvent.START_KO);
					}
					return true;
				}
			});

			// Ending from IDLE needs no stop, so the loop exits here with STATUS_END.
			put(index(WizardState.STATUS_IDLE, WizardEvent.END_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_END);
					return false;
				}
			});

			// Sync and stop requests before a start leave the wizard idle and keep the loop alive.
			put(index(WizardState.STATUS_IDLE, WizardEvent.SYNC_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_IDLE);
					return true;
				}
			});

			put(index(WizardState.STATUS_IDLE, WizardEvent.STOP_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_IDLE);
					return true;
				}
			});

			// This must happen if we received an OK

			put(index(WizardState.STATUS_STARTING, WizardEvent.START_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_STARTED);
					return true;
				}
			});

			// A failed start returns to IDLE with the loop still running, so a later
			// BEGIN_TRANSACTION can retry.
			put(index(WizardState.STATUS_STARTING, WizardEvent.START_KO), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_IDLE);
					return true;
				}
			});

			// A stop that overtakes START_OK lands here; the START_OK still queued then meets
			// STOPPING, which has no entry for it, and is only logged.
			put(index(WizardState.STATUS_STARTING, WizardEvent.STOP_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_STOPPING);

					if (stop() == false) {
						sendEvent(WizardEvent.STOP_KO);
					} else {
						sendEvent(WizardEvent.STOP_OK);
					}

					return true;
				}
			});

			// stop() runs synchronously on the loop thread; its result becomes STOP_OK or STOP_KO
			// for the STOPPING entries below, which do the commit.
			put(index(WizardState.STATUS_STARTED, WizardEvent.STOP_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_STOPPING);
					if (stop() == false)
						sendEvent(WizardEvent.STOP_KO);
					else
						sendEvent(WizardEvent.STOP_OK);
					return true;
				}
			});

			// SYNC_OK is queued whatever sync returns, moving the status to SYNCHRONIZED on the
			// next iteration.
			put(index(WizardState.STATUS_STARTED, WizardEvent.SYNC_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_SYNCHRONIZING);

					sync();
					if (dirtyListener != null)
						handleCompositeCommit();
					else
						handler.commit(null);

					syncOK();
					return true;
				}
			});

			// Refreshes through the hook without a commit and without leaving STARTED.
			put(index(WizardState.STATUS_STARTED, WizardEvent.UPDATE_WIZARD_CONTENT), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					sync();
					return true;
				}
			});

			/*
			 * We finish asynchronously by stopping the current transaction and ending it
			 * next
			 */
			put(index(WizardState.STATUS_STARTED, WizardEvent.END_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Example: END_TRANSACTION queues STOP_TRANSACTION, which sets STOPPING and,
					// if stop() succeeds, queues STOP_OK; that sets STOPPED and, seeing this flag,
					// queues END_TRANSACTION, which sets STATUS_END and exits the loop.
					_endRequested = true;
					sendEvent(WizardEvent.STOP_TRANSACTION);
					return true;
				}
			});

			// Reached when STOP_OK comes without a STOP_TRANSACTION first, e.g. from
			// handleCompositeStop; it does the same commit and stop as the STOPPING entry below.
			put(index(WizardState.STATUS_STARTED, WizardEvent.STOP_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info("Terminating wizard " + getId());

					if (dirtyListener != null) {
						handleCompositeCommitWithRefresh();
					} else {
						handler.commit(null);
						handler.stop();
					}

					setWizardStatus(WizardState.STATUS_STOPPED);

					if (_endRequested == true) {
						_endRequested = false;
						endTransaction();
					}
					return true;
				}
			});

			// With a dirty listener the commit runs on the display thread and queues SYNC_OK; that
			// event is handled after STOPPED is set here and hits the no-op STOPPED entry.
			put(index(WizardState.STATUS_STOPPING, WizardEvent.STOP_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info("Terminating wizard " + getId());
					if (dirtyListener != null) {
						handleCompositeCommitWithRefresh();
					} else {
						handler.commit(null);
						handler.stop();
					}
					setWizardStatus(WizardState.STATUS_STOPPED);
					if (_endRequested == true) {
						_endRequested = false;
						endTransaction();
					}
					return true;
				}
			});

			// If we cannot end the wizard, then we reset it to force close
			put(index(WizardState.STATUS_STOPPING, WizardEvent.STOP_KO), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.error("Can not terminate wizard " + getId() + ". Forcing close");
					if (dirtyListener != null) {
						handleCompositeCommitWithRefresh();
					} else {
						handler.commit(null);
						handler.stop();
					}
					// A failed stop still commits and stops the handler, then returns to idle
					// rather than STOPPED, so a later BEGIN_TRANSACTION uses the IDLE entry. A
					// requested end is then taken by the IDLE entry.
					setWizardStatus(WizardState.STATUS_IDLE);
					if (_endRequested == true) {
						_endRequested = false;
						endTransaction();
					}
					return true;
				}
			});

			// Treats a SYNC_OK arriving while stopping as completion: STOPPED without a commit,
			// then any pending end is taken.
			put(index(WizardState.STATUS_STOPPING, WizardEvent.SYNC_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					setWizardStatus(WizardState.STATUS_STOPPED);
					if (_endRequested == true) {
						_endRequested = false;
						endTransaction();
					}
					return true;
				}
			});

			put(index(WizardState.STATUS_STOPPING, WizardEvent.END_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Keeps the end request in the flag. The pending stop result takes it once the
					// stop is done.
					_endRequested = true;
					return true;
				}
			});

			// Stop requested while already stopping
			put(index(WizardState.STATUS_STOPPING, WizardEvent.STOP_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});

			/*
			 * At this point the synchronization has started returns an ok
			 */
			put(index(WizardState.STATUS_SYNCHRONIZING, WizardEvent.SYNC_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info(getId() + " is synchronized");
					setWizardStatus(WizardState.STATUS_SYNCHRONIZED);
					return true;
				}
			});

			// A failed sync also lands in SYNCHRONIZED, so the stop and end entries behave the
			// same after either outcome.
			put(index(WizardState.STATUS_SYNCHRONIZING, WizardEvent.SYNC_KO), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info(getId() + " is not synchronized");
					setWizardStatus(WizardState.STATUS_SYNCHRONIZED);
					return true;
				}
			});

			// Stopping or ending a synchronized wizard goes as from STARTED
			put(index(WizardState.STATUS_SYNCHRONIZED, WizardEvent.STOP_TRANSACTION),
					get(index(WizardState.STATUS_STARTED, WizardEvent.STOP_TRANSACTION)));
			// Both reused callables are fetched from this same map, so the STARTED entries must be
			// put before these lines; otherwise get returns null, which handle treats as an
			// unexpected pair.
			put(index(WizardState.STATUS_SYNCHRONIZED, WizardEvent.END_TRANSACTION),
					get(index(WizardState.STATUS_STARTED, WizardEvent.END_TRANSACTION)));

			// A stop request first moves to STOPPING, so this is reached only by an outside
			// STOP_OK such as handleCompositeStop; no commit or handler stop is done here.
			put(index(WizardState.STATUS_SYNCHRONIZED, WizardEvent.STOP_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info(getId() + " is stopped");
					setWizardStatus(WizardState.STATUS_STOPPED);
					return true;
				}
			});

			put(index(WizardState.STATUS_SYNCHRONIZED, WizardEvent.STOP_KO), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					logger.info(getId() + " is not stopped");
					setWizardStatus(WizardState.STATUS_IDLE);
					return true;
				}
			});

			// Ends the event loop
			put(index(WizardState.STATUS_STOPPED, WizardEvent.END_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					stop();
					if (handler != null)
						handler.stop();

					// Returning false ends the loop without changing the status. Only the
					// END_TRANSACTION entries set STATUS_END.
					return false;
				}
			});

			// Ends the event loop
			put(index(WizardState.STATUS_STOPPED, WizardEvent.END_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Calls the stop hook and handler.stop again after the STOPPING path, then
					// marks STATUS_END; returning false makes run exit and call cleanUp.
					stop();

					if (handler != null)
						handler.stop();
					setWizardStatus(WizardState.STATUS_END);
					return false;
				}
			});

			// If we receive this, we do nothing
			put(index(WizardState.STATUS_STOPPED, WizardEvent.SYNC_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});
			put(index(WizardState.STATUS_STOPPED, WizardEvent.SYNC_KO), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});

			// A new transaction
			put(index(WizardState.STATUS_STOPPED, WizardEvent.BEGIN_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Mirrors the IDLE start entry, so a stopped wizard whose loop still runs can
					// begin a new transaction directly.
					setWizardStatus(WizardState.STATUS_STARTING);

					if (dirtyListener != null)
						handleCompositeStart();
					else
						handler.start();
					if (start(root)) {
						logger.info("Starting wizard " + getId());
						sendEvent(WizardEvent.START_OK);
					} else {
						logger.error("Can not start wizard " + getId());
						sendEvent(WizardEvent.START_KO);
					}
					return true;
				}
			});

			// receive a stop event, but has already stopped
			put(index(WizardState.STATUS_STOPPED, WizardEvent.STOP_OK), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});

			// receive a stop request, but has already stopped
			put(index(WizardState.STATUS_STOPPED, WizardEvent.STOP_TRANSACTION), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});

		}
	};
	private boolean _shouldRefresh = false;

	/**
	 * Returns the callable's verdict on continuing. A throwing callable is printed and yields
	 * false, which stops the loop, while a pair with no entry is only warned about and keeps it
	 * running, e.g. STOP_OK in IDLE.
	 */
	private boolean handle(WizardEvent event) {
		boolean running = false;

		Callable<Boolean> function = _handlers.get(index(getWizardStatus(), event));

		if (function != null) {
			try {
				running = function.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return running;
		}

		String msg = "Unexpected event '" + event.toString() + "' received in '" + getWizardStatus() + "'";
		logger.warn(msg);
		
		return true;
	}

	@Override
	public void run() {
		// Setting the flag here lets run start before beginTransaction; the flag is read after
		// each event, so a false from handle ends the loop before the next poll.
		this.isRunning = true;
		while (this.isRunning == true) {
			WizardState currentState = getWizardStatus();
			// Non-blocking poll; an empty queue sleeps 100 ms, which bounds how late a new event
			// is picked up.
			WizardEvent receivedOrder = this._orders.poll();

			// If no event, then we wait
			if (receivedOrder == null) {
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only logged and the loop goes on polling.
					logger.error(e);
				}
			} else {
				logger.info("processing " + receivedOrder.toString() + " in " + currentState.toString());
				this.isRunning = handle(receivedOrder);
			}
		}
		// Runs on the loop thread once the loop exits, whether through an end entry or a throwing
		// callable.
		cleanUp();
	}

	abstract public void cleanUp();

	/**
	 * syncExec blocks the loop thread until the listener has handled an event with null data, so
	 * the caller's next status change comes after the commit.
	 */
	private void handleCompositeCommit() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Event event = new Event();
				event.data = null;
				dirtyListener.handleEvent(event);
			}
		});
	}

	/**
	 * Like handleCompositeCommit but also queues SYNC_OK from the display thread, before the
	 * caller sets its status.
	 */
	private void handleCompositeCommitWithRefresh() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Event event = new Event();
				event.data = null;
				dirtyListener.handleEvent(event);
				syncOK();
			}
		});
	}

	/**
	 * Posts STOP_OK from the display thread without waiting; in STARTED it commits and stops, in
	 * SYNCHRONIZED it only marks STOPPED.
	 */
	public void handleCompositeStop() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				sendEvent(WizardEvent.STOP_OK);
			}
		});
	}

	/**
	 * Posts an empty runnable and returns at once; the actual start is the start hook called right
	 * after.
	 */
	private void handleCompositeStart() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Nothing to do
			}
		});
	}

	/**
	 * Registers a listener notified when the wizard commits
	 * 
	 * @param dirtyListener
	 */
	public void setDirtyListener(Listener dirtyListener) {
		this.dirtyListener = dirtyListener;
	}

	/**
	 * Checks if two wizards are same, based on their ID
	 */
	@Override
	public boolean equals(Object obj) {

		// We first verify that we have at least two objects of the same type,
		// else we use default equals method
		if (obj instanceof AbstractExternalWizard == false || getId() == null
				|| ((AbstractExternalWizard) obj).getId() == null) {
			// Identity is used whenever either side lacks an id or obj is not a wizard, matching
			// the fallback in hashCode.
			return super.equals(obj);
		}

		// If same object (unlikely), we skip id check
		return super.equals(obj) || getId().equals(((AbstractExternalWizard) obj).getId());
	}

	@Override
	public int hashCode() {
		// Hashes the id when present, so two wizards with the same non-null id, which equals
		// treats as equal, hash alike.
		return getId() == null ? super.hashCode() : getId().hashCode();
	}

	public boolean shouldRefresh() {
		return this._shouldRefresh;
	}

	public String getTitle() {

		// Yields an empty string when no editor has been set.
		if (editor != null)
			return editor.getTitle();
		return "";
	}

	public Image getActivityWizardImage() {
		return null;
	}

	
	public IEditorPart getEditor() {
		return editor;
	}

	public void setEditor(IEditorPart editorPart) {
		editor = editorPart;
	}

	public void closeIt() {
		
		
	}
	
	public void bringToTop() {
		
		
	}

}
