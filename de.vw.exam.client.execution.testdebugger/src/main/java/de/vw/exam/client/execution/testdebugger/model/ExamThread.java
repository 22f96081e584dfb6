package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.utilities.util.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyThread;
import org.python.pydev.debug.model.remote.StepCommand;
import org.python.pydev.debug.model.remote.ThreadRunCommand;
import org.python.pydev.debug.model.remote.ThreadSuspendCommand;

/**
 * Implementation of the IThread interface.<br>
 * <br>
 * There are two types of threads associated to one exam debugging session:<br>
 * PyDevThread<br>
 * UserExamThread<br>
 * Both can run in suspend or resume state and can receive stepping commands so
 * that user can navigate among thread contexts easily and independently.
 */
@SuppressWarnings("restriction")
public class ExamThread extends PyThread {
  /**
   * Set of breakpoints, stored during stepping
   */
  protected List<IBreakpoint> breakpoints = new ArrayList<IBreakpoint>();
  protected ExamDebugTarget target;
  protected String name;
  protected String id;
  protected boolean isPydevThread;

  protected boolean isSuspended = false;
  protected boolean isStepping = false;

  protected IStackFrame[] stack;

  public ExamThread(final AbstractDebugTarget target, final String name, final String id) {
    super(target, name, id);

    this.target = (ExamDebugTarget) target;
    this.name = name;
    this.id = id;
    // An id of "-1" marks the PyDev thread; every run, suspend, step and terminate path below is
    // gated on this flag.
    isPydevThread = id.equals("-1");
  }

  /**
   * Set thread suspend state and store stack frame.
   * 
   * @param state Suspend state that will be set
   * @param newStack Current stack frames to be set. Can be null because null
   *          is possible on resume
   */
  @Override
  public void setSuspended(final boolean state, final IStackFrame[] newStack) {
    // A null stack leaves the previous frames in place. getStackFrames hides them while not
    // suspended, but hasStackFrames and getTopStackFrame still see them.
    isSuspended = state;
    if (newStack != null) {
      stack = newStack;
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return name;
  }

  /** {@inheritDoc} */
  @Override
  public String getId() {
    return id;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPydevThread() {
    return isPydevThread;
  }

  /** {@inheritDoc} */
  @Override
  public int getPriority() {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public String getModelIdentifier() {
    return target.getModelIdentifier();
  }

  /** {@inheritDoc} */
  @Override
  public IDebugTarget getDebugTarget() {
    return target;
  }

  /** {@inheritDoc} */
  @Override
  public ILaunch getLaunch() {
    return target.getLaunch();
  }

  /** {@inheritDoc} */
  @Override
  public boolean canTerminate() {
    return !isPydevThread;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isTerminated() {
    return target.isTerminated();
  }

  /** {@inheritDoc} */
  @Override
  public void terminate() throws DebugException {
    // Terminate complete debug target!
    target.terminate();
  }

  /** {@inheritDoc} */
  @Override
  public boolean canResume() {
    // Only a suspended non-PyDev thread can resume. canSuspend is the exact inverse for non-PyDev
    // threads.
    return !isPydevThread && isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canSuspend() {
    return !isPydevThread && !isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSuspended() {
    return isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public void resume() throws DebugException {
    // This runs before the PyDev check, so every thread drops its cached breakpoints.
    // getBreakpoints recomputes them at the next stop.
    breakpoints.clear();

    if (!isPydevThread) {
      // Leaving stepping mode lets getBreakpoints look up user breakpoints again after the next
      // suspend.
      isStepping = false;
      target.postCommand(new ThreadRunCommand(target, id));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void suspend() {
    if (!isPydevThread) {
      // Add thread to the list of stepping threads that are expected to
      // receive suspend event, so the associated stack will be saved in
      // the thread and will be displayed in stack view
      target.addSteppingThread(getId());

      target.postCommand(new ThreadSuspendCommand(target, id));
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean canStepInto() {
    return !isPydevThread && isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canStepOver() {
    return !isPydevThread && isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canStepReturn() {
    return !isPydevThread && isSuspended;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isStepping() {
    return isStepping;
  }

  /** {@inheritDoc} */
  @Override
  public void pythonStepInto() {
    if (!isPydevThread) {
      // This is set before the command is posted, so getBreakpoints skips the lookup while the
      // step is pending.
      isStepping = true;
      // 107: step into command
      target.postCommand(new StepCommand(target, 107, id));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void pythonStepOver() {
    if (!isPydevThread) {
      isStepping = true;
      // 108: step over command
      target.postCommand(new StepCommand(target, 108, id));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void pythonStepReturn() {
    if (!isPydevThread) {
      isStepping = true;
      // 109: step return command
      target.postCommand(new StepCommand(target, 109, id));
    }
  }

  /** {@inheritDoc} */
  @Override
  public IStackFrame[] getStackFrames() {
    // This never returns null: it returns an empty array while running or when no stack was ever
    // stored.
    return isSuspended && stack != null ? stack : new IStackFrame[0];
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasStackFrames() {
    // Answered from the stored stack, without requesting the frames
    return stack != null && stack.length > 0;
  }

  /** {@inheritDoc} */
  @Override
  public IStackFrame getTopStackFrame() {
    return stack == null ? null : stack[0];
  }

  /** {@inheritDoc} */
  @Override
  public PyStackFrame findStackFrameByID(final String id) {
    if (stack != null) {
      for (IStackFrame element : stack) {
        // Here id is the frame id parameter, not the thread id field. Every stored frame must be a
        // PyStackFrame for this cast.
        if (id.equals(((PyStackFrame) element).getId())) {
          return (PyStackFrame) element;
        }
      }
    }
    return null;
  }

  /**
   * Returns current breakpoint (if available) at the exam thread. This
   * breakpoint can be used to obtain breakpoint attributes, such as "log
   * expression", "condition" etc.<br>
   * <br>
   * The breakpoints at the position of the top stack frame are collected from
   * the breakpoint manager and stored in the thread.
   */
  @Override
  public IBreakpoint[] getBreakpoints() {
    // The lookup runs only when the cache is empty, no step is pending and this is not the PyDev
    // thread. A non-empty list, including one given to setBreakpoints, is returned as is. A lookup
    // with no match leaves the list empty, so it is repeated on the next call.
    if (breakpoints.isEmpty() && !isStepping() && !isPydevThread()) {
      try {
        IStackFrame dbgFrame = getTopStackFrame();
        if (dbgFrame != null) {
          PyStackFrame frame = (PyStackFrame) dbgFrame;
          IPath path = frame.getPath();
          String file = path.toOSString();
          int line = frame.getLineNumber();

          // Collect breakpoints for current stack frame
          IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
          for (IBreakpoint bp : manager.getBreakpoints()) {
            IMarker marker = bp.getMarker();
            // Markers without these attributes fall back to "" and -1 and are compared with those
            // values.
            String bpFile = marker.getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, "");
            int bpLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);

            // Resolve breakpoint in current frame by file and line
            if (file.equals(bpFile) && line == bpLine) {
              breakpoints.add(bp);
            }
          }
        }
      } catch (DebugException e) {
        Log.logger(this).error("Could not calculate current breakpoint(s). ", e);
      }
    }

    // Callers get a new array, so changing it does not touch the cached list.
    return breakpoints.toArray(new IBreakpoint[0]);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(final Class adapter) {
    // Launch and resource adapters are provided by the debug target
    if (adapter.equals(ILaunch.class) || adapter.equals(IResource.class)) {
      return target.getAdapter(adapter);
    }
    return super.getAdapter(adapter);
  }

  /**
   * Set breakpoints in debugged code. Used mostly by shadow breakpoint
   * implementations
   * 
   * @param breakpoints Breakpoints that will be set
   */
  public void setBreakpoints(final List<IBreakpoint> breakpoints) {
    // The caller's list itself is stored, and later clear() and add() calls act on it. It must
    // therefore be mutable.
    this.breakpoints = breakpoints;
  }
}
