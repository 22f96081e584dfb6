/* Stand-in for PyDev's set breakpoint command (111 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class SetBreakpointCommand extends AbstractDebuggerCommand {

    private final int breakpointId;

    private final String file;

    private final int line;

    private final String condition;

    private final String functionName;

    private final String type;

    public SetBreakpointCommand(AbstractDebugTarget target, int breakpointId, String file, int line, String condition,
            String functionName, String type) {
        super(target);
        this.breakpointId = breakpointId;
        this.file = file;
        this.line = line;
        this.condition = condition;
        this.functionName = functionName;
        this.type = type;
    }

    @Override
    protected int getCommandId() {
        return 111;
    }

    @Override
    protected String getPayload() {
        return breakpointId + "\t" + type + "\t" + file + "\t" + line + "\t" + functionName + "\t"
                + (condition == null ? "None" : condition) + "\tNone\tNone\tFalse\tNONE";
    }
}
