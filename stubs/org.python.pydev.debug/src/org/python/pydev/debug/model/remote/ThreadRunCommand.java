/* Stand-in for PyDev's thread run command (106 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class ThreadRunCommand extends AbstractDebuggerCommand {

    private final String threadId;

    public ThreadRunCommand(AbstractDebugTarget target, String threadId) {
        super(target);
        this.threadId = threadId;
    }

    @Override
    protected int getCommandId() {
        return 106;
    }

    @Override
    protected String getPayload() {
        return threadId;
    }
}
