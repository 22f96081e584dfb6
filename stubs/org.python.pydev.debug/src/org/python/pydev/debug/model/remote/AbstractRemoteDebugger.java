/* Stand-in for PyDev's remote debugger: the debug targets served by one connection. */
package org.python.pydev.debug.model.remote;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.python.pydev.debug.model.AbstractDebugTarget;

public abstract class AbstractRemoteDebugger {

    protected final List<AbstractDebugTarget> targets = new ArrayList<>();

    public void addTarget(AbstractDebugTarget target) {
        targets.add(target);
    }

    public abstract void disconnect() throws DebugException;

    public abstract void dispose();
}
