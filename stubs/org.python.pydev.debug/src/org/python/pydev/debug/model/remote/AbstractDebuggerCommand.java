/*
 * Stand-in for PyDev's debugger command: one line of pydevd's wire protocol, "id\tseq\tpayload".
 * The IDE numbers its commands with odd sequence numbers (pydevd uses even ones), and a reply
 * carries the sequence number of the command that asked for it.
 */
package org.python.pydev.debug.model.remote;

import org.python.pydev.debug.model.AbstractDebugTarget;

public abstract class AbstractDebuggerCommand {

    public static final int CMD_ERROR = 901;

    private static int nextSequence = 1;

    protected final AbstractDebugTarget target;

    private final int sequence;

    private boolean done;

    private int responseCode;

    private String responsePayload;

    public AbstractDebuggerCommand(AbstractDebugTarget target) {
        this.target = target;
        synchronized (AbstractDebuggerCommand.class) {
            sequence = nextSequence;
            nextSequence += 2;
        }
    }

    /** @return the id of this command in pydevd's protocol */
    protected abstract int getCommandId();

    /** @return the payload, fields separated by tabs */
    protected abstract String getPayload();

    public String getOutgoing() {
        return getCommandId() + "\t" + sequence + "\t" + getPayload();
    }

    public int getSequence() {
        return sequence;
    }

    /** @return whether the target waits for pydevd's reply to this command */
    public boolean needResponse() {
        return false;
    }

    public synchronized void processResponse(int cmdCode, String payload) {
        responseCode = cmdCode;
        responsePayload = payload;
        done = true;
        notifyAll();
    }

    /** Waits for the reply, at most the given time. */
    public synchronized void waitUntilDone(int timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!done && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
    }

    /** @return the reply's payload, or null when none came or pydevd answered with an error */
    public synchronized String getResponsePayload() {
        return done && responseCode != CMD_ERROR ? responsePayload : null;
    }
}
