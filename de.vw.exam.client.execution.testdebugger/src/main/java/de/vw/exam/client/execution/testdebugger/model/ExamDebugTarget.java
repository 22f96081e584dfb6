package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.common.ui.locator.DiagramSourceLocationMapping;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.breakpoint.ShadowBreakpointManager;
import de.vw.exam.client.execution.testdebugger.model.command.ExamThreadListCommand;
import de.vw.exam.client.execution.testrunner.api.Testrunner;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ImplementationClassTO;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.sysconfig.SCImplementationClassTO;
import de.vw.exam.shared.ws1.sysconfig.SCInterfaceGroupTO;
import de.vw.exam.shared.ws1.sysconfig.SCInterfaceTO;
import de.vw.exam.shared.ws1.sysconfig.SCSystemConfigurationCTO;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.python.pydev.debug.core.PydevDebugPlugin;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyThread;
import org.python.pydev.debug.model.remote.AbstractRemoteDebugger;
import org.python.pydev.debug.model.remote.RemoveBreakpointCommand;
import org.python.pydev.debug.model.remote.RunCommand;
import org.python.pydev.debug.model.remote.SetBreakpointCommand;
import org.python.pydev.debug.model.remote.VersionCommand;
import org.python.pydev.shared_core.string.StringUtils;

/**
 * The debug target for the debug execution mode.
 */
public class ExamDebugTarget extends AbstractDebugTarget implements TestStateListener {

	/** The IProcess instance */
	private IProcess iprocess;

	/** Set of threads which are in stepping mode. */
	private final Set<String> steppingThreads;

	/** Breakpoint manager for the additional breakpoints */
	private final ShadowBreakpointManager shadowBreakpointManager;

	/** List of interface assignments for the current test */
	private HashMap<String, ImplementationClassTO> interfaceAssignments;

	/** List of breakpoints which should not be sent to the pRunner because they are sent before */
	private Set<IBreakpoint> changesToIgnore = new HashSet<IBreakpoint>();

	/**
	 * A new EXAM debug target instance.
	 * 
	 * @param aLaunch the new launch
	 * @param process the new process
	 * @param file the script to execute
	 * @param remoteDebugger the remote debugger instance
	 */
	public ExamDebugTarget(ILaunch aLaunch, IProcess process, IPath[] file,
			AbstractRemoteDebugger remoteDebugger) {
		// The launch, process, script paths and debugger are stored before any listener is
		// registered, so callbacks during registration find them set.
		this.launch = aLaunch;
		this.iprocess = process;
		this.file = file;
		this.debugger = remoteDebugger;
		this.threads = new PyThread[0];
		this.steppingThreads = new HashSet<String>();

		// Registers with the launch, the remote debugger, the breakpoint manager, the launch
		// manager and the test run data; terminate and launchRemoved take back the breakpoint,
		// launch and test state listeners.
		aLaunch.addDebugTarget(this);
		remoteDebugger.addTarget(this);
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		breakpointManager.addBreakpointListener(this);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		ExamDebugListener.getInstance(); // Initialize debug listener
		this.shadowBreakpointManager = new ShadowBreakpointManager();
		Testrunner.getTestrunData().addTestStateListener(this);
	}

	@Override
	public void launchRemoved(ILaunch aLaunch) {
		// Only the launch this target belongs to triggers cleanup.
		if (aLaunch == this.launch) {
			IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
			breakpointManager.removeBreakpointListener(this);
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
			Testrunner.getTestrunData().removeTestStateListener(this);
			ExamDebugListener.getInstance().shutDown();
			// The debugger is set to null after disposal; getThreads and terminate check for null
			// to detect this state.
			debugger.dispose();
			debugger = null;
		}
	}

	@Override
	public IProcess getProcess() {
		return this.iprocess;
	}

	@Override
	public boolean canTerminate() {
		// terminate clears the process, so a null process means there is nothing left to
		// terminate.
		if (iprocess == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isTerminated() {
		// Same rule: a target without a process counts as terminated.
		if (iprocess == null) {
			return true;
		}
		return iprocess.isTerminated();
	}

	@Override
	public void terminate() {
		// Disconnect failures are only logged, so the rest of the shutdown still runs.
		if (debugger != null) {
			try {
				debugger.disconnect();
			} catch (DebugException e) {
				Log.logger(this).warn("Error disconnecting from pRunner process", e);
			}
		}

		TestRunData.getInstance().setTestRunState(0);
		Testrunner.getTestrunData().fireTestStateEvent(new TestRunEvent(100));

		// The thread list is emptied, not set to null, so getThreads returns no threads instead of
		// querying the remote side again.
		this.threads = new PyThread[0];
		if (iprocess != null) {
			try {
				iprocess.terminate();
			} catch (DebugException e) {
				Log.logger(this).warn("Error terminating pRunner process", e);
			}
			iprocess = null;
		}
		// TERMINATE is fired after the process is cleared, so listeners calling isTerminated see
		// true.
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
		Testrunner.getTestrunData().removeTestStateListener(this);
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		breakpointManager.removeBreakpointListener(this);
		super.terminate();
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public void initialize() {
		// Order matters: version handshake first, then all workspace breakpoints, then run, so
		// breakpoints are in place before the script executes.
		postCommand(new VersionCommand(this));

		// Add all active breakpoints of the IDE
		addBreakpointsFor(ResourcesPlugin.getWorkspace().getRoot());

		RunCommand run = new RunCommand(this);
		postCommand(run);
	}

	/**
	 * Adds all breakpoints in the given container (and all of its descendants) to this debug target
	 * 
	 * @param container
	 */
	private void addBreakpointsFor(IContainer container) {
		try {
			IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();

			// With breakpoints globally disabled nothing is sent; breakpointAdded checks the same
			// flag through shouldSkipBreakpoints.
			if (!breakpointManager.isEnabled()) {
				return;
			}

			// Find EXAM breakpoints
			IMarker[] markers = container.findMarkers("de.vw.exam.client.execution.testdebugger.examBreakpointMarker", true,
					IResource.DEPTH_INFINITE);

			// Find Python breakpoints
			IMarker[] pythonMarkers = container.findMarkers("org.python.pydev.debug.pyStopBreakpointMarker", true,
					IResource.DEPTH_INFINITE);

			// Find conditional Python breakpoints
			IMarker[] condMarkers = container.findMarkers("org.python.pydev.debug.pyConditionalStopBreakpointMarker", true,
					IResource.DEPTH_INFINITE);

			// EXAM breakpoints get their line refreshed; when it moved, they are recorded in
			// changesToIgnore, so the change event from that update is not sent again after
			// breakpointAdded has sent it.
			for (IMarker marker : markers) {
				IBreakpoint bp = breakpointManager.getBreakpoint(marker);
				if (bp instanceof ExamBreakpoint) {
					int line = ((ExamBreakpoint) bp).getLine();
					((ExamBreakpoint) bp).updateLineNumber(); // Found marker location was maybe wrong, depending on the editor state, if the line number has changed
					if (((ExamBreakpoint) bp).getLine() != line) {
						changesToIgnore.add(bp);
					}
				}
				// Breakpoints that are not PyBreakpoints, and null lookups, are filtered out by
				// breakpointAdded.
				breakpointAdded(bp);
			}

			for (IMarker marker : pythonMarkers) {
				IBreakpoint bp = breakpointManager.getBreakpoint(marker);
				breakpointAdded(bp);
			}

			for (IMarker marker : condMarkers) {
				IBreakpoint bp = breakpointManager.getBreakpoint(marker);
				breakpointAdded(bp);
			}
		} catch (CoreException e) {
			Log.logger(this).error("Could not set breakpoints. ", e); //$NON-NLS-1$
		}
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		// The instanceof check also rejects null.
		if (!(breakpoint instanceof PyBreakpoint)) {
			// Filter here all breakpoints that don't refer to the debugger and are totally unrelated.
			return;
		}
		PyBreakpoint brk = (PyBreakpoint) breakpoint;
		try {
			if (breakpoint.isEnabled() && (shouldSkipBreakpoints() == false)) {
				String condition = brk.getCondition();
				if (condition != null) {
					// Newlines and tabs in a condition are replaced by placeholder tokens so they
					// cannot break the command text sent to the debugger.
					condition = StringUtils.replaceAll(condition, "\n", "@_@NEW_LINE_CHAR@_@");
					condition = StringUtils.replaceAll(condition, "\t", "@_@TAB_CHAR@_@");
				}
				SetBreakpointCommand cmd = new SetBreakpointCommand(this, brk.breakpointId, brk.getFile(), brk.getLine(), condition,
						brk.getFunctionName(), "python-line");
				postCommand(cmd);
			}
		} catch (DebugException e) {
			Log.logger(this).error("Could not set breakpoint. ", e); //$NON-NLS-1$
		} catch (CoreException e) {
			Log.logger(this).error("Could not determine enabled state of breakpoint. ", e); //$NON-NLS-1$
		}
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		// remove returns true only for breakpoints whose line addBreakpointsFor moved and consumes
		// the mark, so only the change event of that line update is ignored.
		if (!changesToIgnore.remove(breakpoint)) {
			super.breakpointChanged(breakpoint, delta);
		}
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Removal is sent regardless of the enabled state, unlike breakpointAdded.
		if (breakpoint instanceof PyBreakpoint) {
			PyBreakpoint b = (PyBreakpoint) breakpoint;
			RemoveBreakpointCommand cmd = new RemoveBreakpointCommand(this, b.breakpointId, b.getFile(), b.getType());
			postCommand(cmd);
		}
	}

	/**
	 * Checks whether breakpoints should be allowed to be added to the target.
	 * 
	 * @return true if breakpoints should always be skipped.
	 */
	private static boolean shouldSkipBreakpoints() {
		// Breakpoints are skipped only when a debug plugin is present and its
		// breakpoint manager is disabled.
		DebugPlugin debug = DebugPlugin.getDefault();
		// Without a debug plugin, breakpoints are never skipped.
		if (debug != null) {
			if (debug.getBreakpointManager().isEnabled() == false) {
				return true;
			}
		}
		return false;
	}

	/** Retrieves the threads of this target */
	@Override
	public IThread[] getThreads() {
		if (this.debugger == null) { // if debugger is null, then we are terminated & null has been passed as result.
			return null;
		}
		
		// Threads are fetched remotely only when none are cached; the wait is capped at 1000 ms,
		// and an interrupt leaves an empty list.
		if(this.threads == null){
			ExamThreadListCommand cmd = new ExamThreadListCommand(this);
			postCommand(cmd);
			try {
				cmd.waitUntilDone(1000);
				this.threads = cmd.getThreads();
			} catch (InterruptedException e) {
				this.threads = new PyThread[0];
			}
		}
		return this.threads;
	}

	@Override
	public void processCommand(String sCmdCode, String sSeqCode, String payload) {
		try {
			// A non-numeric code throws NumberFormatException, which is logged below like any
			// other failure.
			int cmdCode = Integer.parseInt(sCmdCode);
			if (cmdCode == 103) { // New thread created
				processThreadCreated(payload);
			} else if (cmdCode == 105) { // Thread suspended
				processThreadSuspended(payload);
			} else {
				super.processCommand(sCmdCode, sSeqCode, payload);
			}
		} catch (Exception e) {
			// Every exception is logged here and does not propagate to the caller.
			Log.logger(this).error("Error processing: " + sCmdCode + "\npayload: " + payload, e);
		}
	}

	private void processThreadCreated(String payload) {
		PyThread[] newThreads;
		try {
			newThreads = ExamXMLUtils.threadsFromXML(this, payload);
		} catch (CoreException e) {
			Log.logger(this).error("Error in processThreadCreated. ", e);
			return;
		}

		boolean hide = PydevDebugPlugin.getDefault().getPreferenceStore().getBoolean("HIDE_PYDEVD_THREADS");
		if (hide) {
			// hidePydevdThreads returns null when all new threads are pydevd threads; then nothing
			// is added and no CREATE event is fired.
			newThreads = hidePydevdThreads(newThreads);
			if (newThreads == null) {
				return;
			}
		}

		// New threads are appended after the known ones, e.g. 2 known and 1 new give an array of 3
		// with the new thread at index 2.
		if (this.threads != null) {
			PyThread[] combined = new PyThread[this.threads.length + newThreads.length];
			int i = 0;
			for (i = 0; i < this.threads.length; i++) {
				combined[i] = this.threads[i];
			}
			for (int j = 0; j < newThreads.length; j++) {
				combined[i] = newThreads[j];
				i++;
			}
			this.threads = combined;
		} else {
			this.threads = newThreads;
		}
		// CREATE is fired only for the threads from this message.
		for (PyThread newThread : newThreads) {
			fireEvent(new DebugEvent(newThread, DebugEvent.CREATE));
		}
	}

	/**
	 * Returns null rather than an empty array when no thread is left; callers must check.
	 */
	private static PyThread[] hidePydevdThreads(PyThread[] newThreads) {
		List<PyThread> list = new ArrayList<PyThread>(newThreads.length);
		for (PyThread newThread : newThreads) {
			if (!newThread.isPydevThread()) {
				list.add(newThread);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new PyThread[list.size()]);
	}

	private void processThreadSuspended(String payload) {
		Object[] threadNstack;
		try {
			threadNstack = ExamXMLUtils.xmlToStack(this, payload);
		} catch (CoreException e) {
			Log.logger(this).error("Error reading ThreadSuspended. ", e);
			return;
		}

		// Entry 0 of the parsed array is the thread, entry 1 the stop reason text, entry 2 the
		// stack frames. A null thread ends processing without any event.
		PyThread t = (PyThread) threadNstack[0];
		if (t == null) {
			return;
		}

		// reason stays 0 when no stop reason is given or the code is unknown; the suspend event is
		// still fired.
		int reason = 0;
		String stopReason = (String) threadNstack[1];
		if (stopReason != null) {
			// A non-numeric reason throws here and is logged by processCommand.
			int stopReasonInt = Integer.parseInt(stopReason);
			// Stepping, run to line, set next statement or an explicit thread suspend
			if (stopReasonInt == 108 || stopReasonInt == 107
					|| stopReasonInt == 137
					|| stopReasonInt == 109
					|| stopReasonInt == 118
					|| stopReasonInt == 127 || stopReasonInt == 105) {
				// For a stepping thread, stepAtEXAMLocationsOnly may keep stepping and return
				// null, in which case no suspend is reported.
				if (isThreadStepping(t.getId())) {
					t = stepAtEXAMLocationsOnly(threadNstack, t);
				}

				if (stopReasonInt == 105) {
					reason = DebugEvent.CLIENT_REQUEST;
				} else {
					reason = DebugEvent.STEP_END;
				}
			} else if (stopReasonInt == 111) { // Breakpoint hit
				reason = DebugEvent.BREAKPOINT;
			} else if (stopReasonInt == 122) { // Exception breakpoint hit
				reason = DebugEvent.BREAKPOINT;
			} else {
				Log.logger(this).warn("Unexpected reason for suspension");
			}
		}

		// t is null when stepping continued without stopping.
		if (t != null) {
			IStackFrame[] stackFrame = (IStackFrame[]) threadNstack[2];
			t.setSuspended(true, stackFrame);
			fireEvent(new DebugEvent(t, DebugEvent.SUSPEND, reason));
		}
	}

	/**
	 * Stops at EXAM diagram locations, or when the line lies before the last entry of the Python
	 * body of the frame's function; stepping mode then ends. Otherwise the thread steps over again
	 * and null is returned.
	 */
	private PyThread stepAtEXAMLocationsOnly(Object[] threadNstack, PyThread t) {
		IStackFrame[] stackFrame = (IStackFrame[]) threadNstack[2];
		// With no frames the thread is returned unchanged and stays in stepping mode.
		if (stackFrame.length > 0) {
			try {
				// A top frame that is not an ExamStackFrame throws ClassCastException, caught only
				// in processCommand.
				ExamStackFrame frame = (ExamStackFrame) stackFrame[0];
				String pyFile = frame.getPath().toOSString();
				int line = frame.getLineNumber();
				if (DiagramSourceLocationMapping.isExamDiagramLocation(pyFile, line)) {
					removeSteppingThread(t.getId());
				} else {
					// The function name is the text before the first space of the frame name.
					String name = frame.getName().split(" ")[0];
					if (PythonBodySourceLocationMapping.resolvePythonBodyLastEntry(pyFile, name) > line) {
						removeSteppingThread(t.getId());
					} else {
						((ExamThread) t).pythonStepOver();
						t = null;
					}
				}
			} catch (DebugException e) {
				// On a DebugException the thread is returned and reported as suspended.
				Log.logger(this).error("suspend listener()", e);
			} catch (IOException e) {
				((ExamThread) t).pythonStepOver();
				t = null;
			}
		}
		return t;
	}

	@Override
	public String getModelIdentifier() {
		return "de.vw.exam.client.execution.testdebugger";
	}

	/**
	 * @return The breakpoint manager for the additional, user defined breakpoints
	 */
	public ShadowBreakpointManager getShadowBreakpointManager() {
		return shadowBreakpointManager;
	}

	/**
	 * Adds a thread to the list of threads that are stepping through the execution
	 * 
	 * @param threadId
	 */
	public void addSteppingThread(String threadId) {
		steppingThreads.add(threadId);
	}

	/**
	 * Checks if the given thread is in stepping mode.
	 * 
	 * @param threadId
	 * @return
	 */
	public boolean isThreadStepping(String threadId) {
		return steppingThreads.contains(threadId);
	}

	/**
	 * Removes the given thread from the stepping-mode list.
	 * 
	 * @param threadId
	 */
	public void removeSteppingThread(String threadId) {
		steppingThreads.remove(threadId);
	}

	@Override
	public void testStateChanged(TestRunEvent e) {
		// Only this event type reloads the interface assignments.
		if (e.type == 9) {
			updateSystemConfigurations();
		}
	}

	/**
	 * Updates the list of system configurations
	 */
	private void updateSystemConfigurations() {
		// The map is replaced before loading, so a failed load leaves it empty rather than holding
		// the previous test's entries.
		interfaceAssignments = new HashMap<>();
		try {
			ExamServer srv = ExamServerRepo.INSTANCE.srv();
			List<BrowserElementTO> systemConfigs = srv.modeler().findByUuid(Arrays.asList(Testrunner.getTestrunData().getSystemConfigurationUUID()));
			List<String> scIds = new ArrayList<String>();
			for (BrowserElementTO sc : systemConfigs) {
				scIds.add(sc.getId());
			}
			List<SCSystemConfigurationCTO> contents = srv.sysconfig().load(scIds);

			for (SCSystemConfigurationCTO cto : contents) {
				addSystemConfigContents(cto);
			}

		} catch (ExamException | RemoteException e) {
			Log.logger(this).error(e.getMessage(), e);
		}
	}

	/**
	 * @param itf
	 * @return The implementation class for the given interface Id, or null, if no implementation is found.
	 */
	public ImplementationClassTO getImplementationClass(String itf) {
		// Callable only after updateSystemConfigurations has run once; before that the map is
		// null.
		return interfaceAssignments.get(itf);
	}

	/**
	 * Parses the system configurations contents and stores all interface assignments in a map for later lookups.
	 * 
	 * @param sysconfig
	 */
	private void addSystemConfigContents(SCSystemConfigurationCTO sysconfig) {
		for (SCInterfaceGroupTO grp : sysconfig.getGroups()) {
			for (SCInterfaceTO itf : grp.getInterfaces()) {
				SCImplementationClassTO cls = itf.getImplementation();
				// A directly set implementation wins over the inherited one; interfaces with
				// neither are left out, and later configurations overwrite earlier ones with the
				// same id.
				if (cls == null) {
					cls = itf.getInheritedImplementation();
				}
				if (cls != null) {
					interfaceAssignments.put(itf.getId(), cls);
				}
			}
		}
	}
}
