/* Stand-in for PyDev's command on one thread, e.g. step into 107, step over 108, step return 109. */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class StepCommand extends AbstractDebuggerCommand {

    private final int command;

    private final String threadId;

    public StepCommand(AbstractDebugTarget target, int command, String threadId) {
        super(target);
        this.command = command;
        this.threadId = threadId;
    }

    @Override
    protected int getCommandId() {
        return command;
    }

    @Override
    protected String getPayload() {
        return threadId;
    }
}
