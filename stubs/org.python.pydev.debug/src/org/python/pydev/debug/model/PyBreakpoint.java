/*
 * Stand-in for PyDev's Python line breakpoint. Its marker holds the line and, in
 * org.python.pydev.debug.PYDEV_EXTERNAL_PATH_ID, the Python file; a condition set before the
 * marker exists is written to the marker when it is set.
 */
package org.python.pydev.debug.model;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.LineBreakpoint;

public class PyBreakpoint extends LineBreakpoint {

    public static final String PY_BREAK_EXTERNAL_PATH_ID = "org.python.pydev.debug.PYDEV_EXTERNAL_PATH_ID";

    public static final String CONDITION = "org.python.pydev.debug.condition";

    public static final String CONDITION_ENABLED = "org.python.pydev.debug.conditionEnabled";

    /** Guards nextId, which numbers the breakpoints sent to pydevd. */
    public static final Object lock = new Object();

    public static int nextId = 0;

    public final int breakpointId;

    private String condition;

    private boolean conditionEnabled;

    public PyBreakpoint() {
        synchronized (lock) {
            breakpointId = nextId++;
        }
    }

    @Override
    public void setMarker(IMarker marker) throws CoreException {
        super.setMarker(marker);
        if (condition != null) {
            marker.setAttribute(CONDITION, condition);
            marker.setAttribute(CONDITION_ENABLED, conditionEnabled);
        }
    }

    @Override
    public String getModelIdentifier() {
        return PyDebugModelPresentation.PY_DEBUG_MODEL_ID;
    }

    /** @return the Python file of this breakpoint */
    public String getFile() {
        IMarker marker = getMarker();
        String path = marker.getAttribute(PY_BREAK_EXTERNAL_PATH_ID, null);
        if (path == null && marker.getResource().getLocation() != null) {
            path = marker.getResource().getLocation().toOSString();
        }
        return path;
    }

    public int getLine() {
        return getMarker().getAttribute(IMarker.LINE_NUMBER, -1);
    }

    /** "None": the breakpoint holds in any function. */
    public String getFunctionName() {
        return "None";
    }

    public String getType() {
        return "python-line";
    }

    /** @return the condition when it is enabled, else null */
    public String getCondition() throws DebugException {
        return isConditionEnabled() ? (getMarker() == null ? condition : getMarker().getAttribute(CONDITION, null)) : null;
    }

    public boolean isConditionEnabled() throws DebugException {
        return getMarker() == null ? conditionEnabled : getMarker().getAttribute(CONDITION_ENABLED, false);
    }

    public void setCondition(String newCondition) throws DebugException {
        condition = newCondition;
        if (getMarker() != null) {
            write(CONDITION, newCondition);
        }
    }

    public void setConditionEnabled(boolean enabled) throws DebugException {
        conditionEnabled = enabled;
        if (getMarker() != null) {
            write(CONDITION_ENABLED, enabled);
        }
    }

    private void write(String name, Object value) throws DebugException {
        try {
            setAttribute(name, value);
        } catch (CoreException e) {
            throw new DebugException(e.getStatus());
        }
    }
}
