/*
 * Stand-in for PyDev's commands on a suspended frame that wait for pydevd's XML reply: get the
 * frame's variables (114), change a variable (117), evaluate an expression (113).
 */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public class FrameCommand extends AbstractDebuggerCommand {

    public static final int GET_FRAME = 114;

    public static final int CHANGE_VARIABLE = 117;

    public static final int EVALUATE_EXPRESSION = 113;

    private final int command;

    private final String payload;

    /**
     * @param locator thread id and frame id, separated by a tab
     * @param args the fields behind the locator: none, variable and new value, or the expression
     */
    public FrameCommand(AbstractDebugTarget target, int command, String locator, String... args) {
        super(target);
        this.command = command;
        StringBuilder b = new StringBuilder(locator).append(command == EVALUATE_EXPRESSION ? "\tLOCAL" : "\tFRAME");
        for (String arg : args) {
            // a field may hold no tab nor line break
            b.append('\t').append(arg.replace("\t", " ").replace("\n", "@LINE@"));
        }
        if (command == EVALUATE_EXPRESSION) {
            b.append("\t1"); // trim values that are too big
        }
        this.payload = b.toString();
    }

    @Override
    protected int getCommandId() {
        return command;
    }

    @Override
    protected String getPayload() {
        return payload;
    }

    @Override
    public boolean needResponse() {
        return true;
    }
}
