/*
 * Stand-in for PyDev's debug target: talks pydevd's line protocol over the socket of the debugged
 * process. Replies are handed to the command that waits for them; every other line goes, in order,
 * to processCommand on a dispatch thread of its own, so that a handler may itself wait for a reply.
 */
package org.python.pydev.debug.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.python.pydev.debug.model.remote.AbstractDebuggerCommand;
import org.python.pydev.debug.model.remote.AbstractRemoteDebugger;

public abstract class AbstractDebugTarget extends PlatformObject implements IDebugTarget, ILaunchListener,
        IBreakpointListener {

    protected ILaunch launch;

    /** The debugged scripts. */
    protected IPath[] file;

    protected AbstractRemoteDebugger debugger;

    /** The known threads; null when none are cached. */
    protected PyThread[] threads;

    private final Map<Integer, AbstractDebuggerCommand> waiting = new HashMap<>();

    private Socket socket;

    private OutputStream out;

    private ExecutorService dispatcher;

    public void startTransmission(Socket s) throws IOException {
        socket = s;
        out = s.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        dispatcher = Executors.newSingleThreadExecutor(r -> new Thread(r, "pydevd.dispatch"));
        Thread reader = new Thread(() -> read(in), "pydevd.reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split("\t", 3);
                if (parts.length < 3) {
                    continue;
                }
                String payload = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
                AbstractDebuggerCommand cmd;
                synchronized (waiting) {
                    cmd = waiting.remove(Integer.valueOf(parts[1]));
                }
                if (cmd != null) {
                    cmd.processResponse(Integer.parseInt(parts[0]), payload);
                } else {
                    dispatcher.execute(() -> processCommand(parts[0], parts[1], payload));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection is gone
        } finally {
            dispatcher.shutdown();
        }
    }

    /** Sends the command to pydevd; nothing is sent before the connection is up or after it ended. */
    public void postCommand(AbstractDebuggerCommand cmd) {
        if (cmd.needResponse()) {
            synchronized (waiting) {
                waiting.put(cmd.getSequence(), cmd);
            }
        }
        synchronized (this) {
            if (out == null) {
                return;
            }
            try {
                out.write((cmd.getOutgoing() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                out = null;
            }
        }
    }

    /** Sends the commands that start the session. */
    public abstract void initialize();

    /** The process console already writes to the debugged process' input, so there is nothing to hook. */
    public void addConsoleInputListener() {
    }

    /** Handles the thread kill (104) and thread run (106) notifications of pydevd. */
    public void processCommand(String sCmdCode, String sSeqCode, String payload) {
        int cmdCode = Integer.parseInt(sCmdCode);
        if (cmdCode == 104) {
            // the thread with the id of the payload ended; the others keep their objects and state
            if (threads != null) {
                threads = Arrays.stream(threads).filter(t -> !t.getId().equals(payload.trim())).toArray(PyThread[]::new);
            }
            fireEvent(new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
        } else if (cmdCode == 106) {
            String[] fields = payload.trim().split("\t");
            for (PyThread thread : threads == null ? new PyThread[0] : threads) {
                if (thread.getId().equals(fields[0])) {
                    thread.setSuspended(false, null);
                    String reason = fields.length > 1 ? fields[1] : "";
                    int detail = reason.equals("107") ? DebugEvent.STEP_INTO : reason.equals("108") ? DebugEvent.STEP_OVER
                            : reason.equals("109") ? DebugEvent.STEP_RETURN : DebugEvent.CLIENT_REQUEST;
                    fireEvent(new DebugEvent(thread, DebugEvent.RESUME, detail));
                }
            }
        }
    }

    public void fireEvent(DebugEvent event) {
        DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
    }

    /** Closes the connection and stops listening to the launch manager. */
    @Override
    public void terminate() {
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        synchronized (this) {
            out = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        // pydevd replaces a breakpoint by removing and setting it again
        breakpointRemoved(breakpoint, delta);
        breakpointAdded(breakpoint);
    }

    @Override
    public abstract IProcess getProcess();

    @Override
    public abstract IThread[] getThreads();

    @Override
    public boolean hasThreads() {
        IThread[] t = getThreads();
        return t != null && t.length > 0;
    }

    @Override
    public String getName() {
        return file != null && file.length > 0 ? file[0].lastSegment() : "Python";
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        return breakpoint instanceof PyBreakpoint;
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return this;
    }

    @Override
    public boolean canResume() {
        return false;
    }

    @Override
    public boolean canSuspend() {
        return false;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public void resume() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public boolean canDisconnect() {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isDisconnected() {
        return false;
    }

    @Override
    public boolean supportsStorageRetrieval() {
        return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length) {
        return null;
    }

    @Override
    public void launchAdded(ILaunch l) {
    }

    @Override
    public void launchChanged(ILaunch l) {
    }
}
