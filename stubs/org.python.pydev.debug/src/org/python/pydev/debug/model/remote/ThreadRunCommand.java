/* Stand-in for PyDev's thread run command (106 in pydevd's protocol). */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class ThreadRunCommand extends StepCommand {

    public ThreadRunCommand(AbstractDebugTarget target, String threadId) {
        super(target, 106, threadId);
    }
}
