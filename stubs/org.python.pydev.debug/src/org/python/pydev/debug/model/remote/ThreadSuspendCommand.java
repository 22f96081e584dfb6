/* Stand-in for PyDev's thread suspend command (105 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class ThreadSuspendCommand extends AbstractDebuggerCommand {

    private final String threadId;

    public ThreadSuspendCommand(AbstractDebugTarget target, String threadId) {
        super(target);
        this.threadId = threadId;
    }

    @Override
    protected int getCommandId() {
        return 105;
    }

    @Override
    protected String getPayload() {
        return threadId;
    }
}
