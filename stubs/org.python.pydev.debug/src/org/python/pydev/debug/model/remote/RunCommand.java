/* Stand-in for PyDev's run command (101 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class RunCommand extends AbstractDebuggerCommand {

    public RunCommand(AbstractDebugTarget target) {
        super(target);
    }

    @Override
    protected int getCommandId() {
        return 101;
    }

    @Override
    protected String getPayload() {
        return "";
    }
}
