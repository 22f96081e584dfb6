/* Stand-in for PyDev's remove breakpoint command (112 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class RemoveBreakpointCommand extends AbstractDebuggerCommand {

    private final int breakpointId;

    private final String file;

    private final String type;

    public RemoveBreakpointCommand(AbstractDebugTarget target, int breakpointId, String file, String type) {
        super(target);
        this.breakpointId = breakpointId;
        this.file = file;
        this.type = type;
    }

    @Override
    protected int getCommandId() {
        return 112;
    }

    @Override
    protected String getPayload() {
        return type + "\t" + file + "\t" + breakpointId;
    }
}
