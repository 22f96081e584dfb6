/* Stand-in for PyDev's thread of the debugged Python process: run, suspend and step through pydevd. */
package org.python.pydev.debug.model;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.python.pydev.debug.model.remote.StepCommand;
import org.python.pydev.debug.model.remote.ThreadRunCommand;
import org.python.pydev.debug.model.remote.ThreadSuspendCommand;

public class PyThread extends PlatformObject implements IThread {

    private final AbstractDebugTarget target;

    private final String name;

    private final String id;

    private boolean suspended;

    private IStackFrame[] stack;

    public PyThread(AbstractDebugTarget target, String name, String id) {
        this.target = target;
        this.name = name;
        this.id = id;
    }

    public void setSuspended(boolean state, IStackFrame[] newStack) {
        suspended = state;
        stack = newStack;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /** @return whether this is one of pydevd's own threads */
    public boolean isPydevThread() {
        return id.equals("-1");
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getModelIdentifier() {
        return target.getModelIdentifier();
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return target;
    }

    @Override
    public ILaunch getLaunch() {
        return target.getLaunch();
    }

    @Override
    public boolean canTerminate() {
        return target.canTerminate();
    }

    @Override
    public boolean isTerminated() {
        return target.isTerminated();
    }

    @Override
    public void terminate() throws DebugException {
        target.terminate();
    }

    @Override
    public boolean canResume() {
        return suspended;
    }

    @Override
    public boolean canSuspend() {
        return !suspended;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void resume() throws DebugException {
        target.postCommand(new ThreadRunCommand(target, id));
    }

    @Override
    public void suspend() throws DebugException {
        target.postCommand(new ThreadSuspendCommand(target, id));
    }

    @Override
    public boolean canStepInto() {
        return suspended;
    }

    @Override
    public boolean canStepOver() {
        return suspended;
    }

    @Override
    public boolean canStepReturn() {
        return suspended;
    }

    @Override
    public boolean isStepping() {
        return false;
    }

    @Override
    public void stepInto() throws DebugException {
        pythonStepInto();
    }

    @Override
    public void stepOver() throws DebugException {
        pythonStepOver();
    }

    @Override
    public void stepReturn() throws DebugException {
        pythonStepReturn();
    }

    public void pythonStepInto() {
        target.postCommand(new StepCommand(target, 107, id));
    }

    public void pythonStepOver() {
        target.postCommand(new StepCommand(target, 108, id));
    }

    public void pythonStepReturn() {
        target.postCommand(new StepCommand(target, 109, id));
    }

    @Override
    public IStackFrame[] getStackFrames() {
        return suspended && stack != null ? stack : new IStackFrame[0];
    }

    @Override
    public boolean hasStackFrames() {
        return getStackFrames().length > 0;
    }

    @Override
    public IStackFrame getTopStackFrame() {
        IStackFrame[] frames = getStackFrames();
        return frames.length > 0 ? frames[0] : null;
    }

    public PyStackFrame findStackFrameByID(String frameId) {
        for (IStackFrame frame : stack == null ? new IStackFrame[0] : stack) {
            if (((PyStackFrame) frame).getId().equals(frameId)) {
                return (PyStackFrame) frame;
            }
        }
        return null;
    }

    @Override
    public IBreakpoint[] getBreakpoints() {
        return new IBreakpoint[0];
    }
}
