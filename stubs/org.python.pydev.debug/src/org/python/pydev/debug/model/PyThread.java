/*
 * Stand-in for PyDev's thread of the debugged Python process. The plug-in's threads implement all
 * of it; only the members they override (getTopStackFrame without the checked exception that its
 * callers do not catch) and the steps of IThread that delegate to them are here.
 */
package org.python.pydev.debug.model;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public abstract class PyThread extends PlatformObject implements IThread {

    /**
     * The arguments are ignored in this stub, unlike PyDev's PyThread, whose constructor keeps the
     * target, name and id.
     */
    public PyThread(AbstractDebugTarget target, String name, String id) {
    }

    public abstract void setSuspended(boolean state, IStackFrame[] newStack);

    public abstract String getId();

    /** @return whether this is one of pydevd's own threads */
    public abstract boolean isPydevThread();

    public abstract void pythonStepInto();

    public abstract void pythonStepOver();

    public abstract void pythonStepReturn();

    public abstract PyStackFrame findStackFrameByID(String frameId);

    @Override
    public abstract IStackFrame getTopStackFrame();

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
}
