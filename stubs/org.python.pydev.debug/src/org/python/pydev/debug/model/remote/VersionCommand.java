/* Stand-in for PyDev's version (breakpoints grouped by id) command (501 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class VersionCommand extends AbstractDebuggerCommand {

    public VersionCommand(AbstractDebugTarget target) {
        super(target);
    }

    @Override
    protected int getCommandId() {
        return 501;
    }

    @Override
    protected String getPayload() {
        return "1.1\tUNIX\tID";
    }
}
