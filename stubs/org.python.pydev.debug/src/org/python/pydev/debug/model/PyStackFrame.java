/* Stand-in for PyDev's stack frame: position and variables of a suspended frame, as pydevd tells them. */
package org.python.pydev.debug.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.python.pydev.debug.model.remote.FrameCommand;

public class PyStackFrame extends PlatformObject implements IStackFrame {

    private final PyThread thread;

    private final String id;

    private final String name;

    private final IPath path;

    private final int line;

    private final AbstractDebugTarget target;

    private PyVariable[] variables;

    public PyStackFrame(PyThread thread, String id, String name, IPath file, int line, AbstractDebugTarget target) {
        this.thread = thread;
        this.id = id;
        this.name = name;
        this.path = file;
        this.line = line;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public IPath getPath() {
        return path;
    }

    public AbstractDebugTarget getTarget() {
        return target;
    }

    /** @return thread id and frame id, as pydevd's frame commands take them */
    public String getLocator() {
        return thread.getId() + "\t" + id;
    }

    /** Sends the command and returns pydevd's variables from its reply. */
    PyVariable[] request(int command, String... args) throws DebugException {
        FrameCommand cmd = new FrameCommand(target, command, getLocator(), args);
        target.postCommand(cmd);
        try {
            cmd.waitUntilDone(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return PyVariable.fromXml(this, cmd.getResponsePayload(), command != FrameCommand.GET_FRAME);
    }

    @Override
    public IVariable[] getVariables() throws DebugException {
        if (variables == null) {
            variables = request(FrameCommand.GET_FRAME);
        }
        return variables;
    }

    /** Evaluates the expression in this frame; the result is named by the expression. */
    public PyVariable evaluate(String expression) throws DebugException {
        PyVariable result = request(FrameCommand.EVALUATE_EXPRESSION, expression)[0];
        return new PyVariable(this, expression, result.getReferenceTypeName(), result.getValueString());
    }

    @Override
    public boolean hasVariables() {
        return true;
    }

    @Override
    public IThread getThread() {
        return thread;
    }

    @Override
    public int getLineNumber() throws DebugException {
        return line;
    }

    @Override
    public int getCharStart() {
        return -1;
    }

    @Override
    public int getCharEnd() {
        return -1;
    }

    /** @return "function [file:line]" */
    @Override
    public String getName() throws DebugException {
        return name + " [" + path.lastSegment() + ":" + line + "]";
    }

    @Override
    public IRegisterGroup[] getRegisterGroups() {
        return new IRegisterGroup[0];
    }

    @Override
    public boolean hasRegisterGroups() {
        return false;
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
    public boolean canStepInto() {
        return thread.canStepInto();
    }

    @Override
    public boolean canStepOver() {
        return thread.canStepOver();
    }

    @Override
    public boolean canStepReturn() {
        return thread.canStepReturn();
    }

    @Override
    public boolean isStepping() {
        return thread.isStepping();
    }

    @Override
    public void stepInto() throws DebugException {
        thread.stepInto();
    }

    @Override
    public void stepOver() throws DebugException {
        thread.stepOver();
    }

    @Override
    public void stepReturn() throws DebugException {
        thread.stepReturn();
    }

    @Override
    public boolean canResume() {
        return thread.canResume();
    }

    @Override
    public boolean canSuspend() {
        return thread.canSuspend();
    }

    @Override
    public boolean isSuspended() {
        return thread.isSuspended();
    }

    @Override
    public void resume() throws DebugException {
        thread.resume();
    }

    @Override
    public void suspend() throws DebugException {
        thread.suspend();
    }

    @Override
    public boolean canTerminate() {
        return thread.canTerminate();
    }

    @Override
    public boolean isTerminated() {
        return thread.isTerminated();
    }

    @Override
    public void terminate() throws DebugException {
        thread.terminate();
    }
}
