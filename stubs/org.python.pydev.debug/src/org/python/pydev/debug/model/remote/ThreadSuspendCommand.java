/* Stand-in for PyDev's thread suspend command (105 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class ThreadSuspendCommand extends StepCommand {

    public ThreadSuspendCommand(AbstractDebugTarget target, String threadId) {
        super(target, 105, threadId);
    }
}
