package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.common.ui.editor.IDebugEditor;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamShadowBreakpoint;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.ui.PlatformUI;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyThread;
import org.python.pydev.debug.model.remote.RemoveBreakpointCommand;

/**
 * The Class ExamDebugListener.
 */
public final class ExamDebugListener implements IDebugEventSetListener {
	
	/** The instance. */
	private static ExamDebugListener instance = null;
	
	/** The current editor. */
	protected IDebugEditor currentEditor = null;

	/**
	 * Gets the single instance of ExamDebugListener.
	 * 
	 * @return single instance of ExamDebugListener
	 */
	public static ExamDebugListener getInstance() {
		// Created lazily. The constructor subscribes the new object to debug events, so the first
		// call here starts event handling.
		if (instance == null) {
			ExamDebugListener.setInstance(new ExamDebugListener());
		}

		return instance;
	}

	/**
	 * Sets the instance.
	 * 
	 * @param newInstance
	 *            the new instance
	 */
	private static void setInstance(ExamDebugListener newInstance) {
		ExamDebugListener.instance = newInstance;

	}

	/**
	 * Instantiates a new exam debug listener.
	 */
	private ExamDebugListener() {
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/**
	 * handles debug events.
	 * 
	 * @param events
	 *            the events
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			switch (event.getKind()) {
			case DebugEvent.TERMINATE:
				// Unsubscribes and drops the singleton. The next getInstance call builds and
				// registers a fresh listener.
				shutDown();
				// falls through: highlighting is cleared on termination as well
			case DebugEvent.RESUME:
				clearDebugHighlighting();
				break;
			case DebugEvent.SUSPEND:
				// Only breakpoint hits clean up shadow breakpoints. Step ends and other suspends
				// are ignored.
				if (event.getDetail() == DebugEvent.BREAKPOINT) {
					handleSuspend(event);
				}
			}
		}
	}

	/**
	 * Handle suspend.
	 * 
	 * @param event
	 *            the event
	 */
	private static void handleSuspend(DebugEvent event) {
		PyStackFrame frame = null;
		if (event.getSource() instanceof PyThread) {
			PyThread thread = (PyThread) event.getSource();
			frame = (PyStackFrame) thread.getTopStackFrame();
		} else if (event.getSource() instanceof PyStackFrame) {
			frame = (PyStackFrame) event.getSource();
		}

		if (frame != null) {
			String id = ((PyThread) frame.getThread()).getId();
			// The manager hands back and forgets all shadow breakpoints of the suspended thread.
			// Each one is then removed on the debugger side by a remove command.
			List<ExamShadowBreakpoint> list = ((ExamDebugTarget) frame.getTarget()).getShadowBreakpointManager().removeShadowBreakpoints(id);
			for (ExamShadowBreakpoint bp : list) {
				RemoveBreakpointCommand cmd = new RemoveBreakpointCommand(frame.getTarget(), bp.getId(), bp.getFile(), 
						"python-line");
				frame.getTarget().postCommand(cmd);
			}
			return;
		}
	}
	
	/**
	 * Removes debugger line highlighting from the editor.
	 */
	private void clearDebugHighlighting() {
		// Editor markers are touched only on the display thread. The work is queued, so the event
		// thread does not block.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// The field is read once, so a concurrent setCurrentEditor cannot swap the
					// editor between the null check and the call.
					IDebugEditor ed = currentEditor;
					if (ed != null) {
						ed.setDebugMarker(null);
						currentEditor = null;
					}
				} catch (Throwable t) {
					// Any failure is logged, so a broken editor does not escape the UI runnable.
					Log.logger(this).error("Could not reset debug highlighting. ", t);
				}
			}
		});
	}

	/**
	 * Sets the current editor.
	 * 
	 * @param part
	 *            the new current editor
	 */
	public void setCurrentEditor(IDebugEditor part) {
		currentEditor = part;
	}

	/**
	 * Shut down.
	 */
	public void shutDown() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
		ExamDebugListener.setInstance(null);
	}

}
