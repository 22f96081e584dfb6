/*
 * Launches small scripts under the plug-in's debug launch type and collects debug events in a
 * queue, because the object registers itself as a listener when it is built. Tests call launch,
 * then await specific events or call endsWithoutSuspend, and must finish with dispose, which
 * unregisters the listener, terminates the launch and deletes every breakpoint. After a match,
 * await fires a marker event of its own and waits until it comes back through the listener, so all
 * other listeners have handled the matched event before the test goes on. Static helpers write
 * scripts, create Python breakpoints on markers and apply breakpoint changes inside one workspace
 * operation.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import static org.junit.Assert.assertNotNull;

import de.vw.exam.client.execution.testdebugger.model.ExamDebugTarget;
import de.vw.exam.client.execution.testdebugger.model.ExamLaunchDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyDebugModelPresentation;

/** Debug sessions of small scripts, launched through the registered launch configuration type. */
class Sessions implements IDebugEventSetListener {

    /**
     * Filled on the thread that dispatches debug events and drained by the test thread. The queue
     * is unbounded, so no event is dropped while the test is not polling.
     */
    final LinkedBlockingQueue<DebugEvent> events = new LinkedBlockingQueue<>();

    /**
     * Set by launch and read by endsWithoutSuspend and dispose. It stays null until launch is
     * called, and dispose checks for that.
     */
    ILaunch launch;

    Sessions() {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    /**
     * Released once for each marker event this object fires. It starts at zero, so tryAcquire
     * blocks until that marker has been dispatched.
     */
    private final Semaphore flushed = new Semaphore(0);

    @Override
    public void handleDebugEvents(DebugEvent[] e) {
        for (DebugEvent event : e) {
            // Marker events carry this object as their source and are kept out of the queue, so
            // tests never see them.
            if (event.getSource() == this) {
                flushed.release();
            } else {
                events.add(event);
            }
        }
    }

    /** Writes the lines to a new script file. */
    static File script(String... lines) throws Exception {
        // Each call makes a fresh temp directory whose path has symbolic links resolved, so
        // repeated calls never overwrite each other's script.py.
        File f = new File(Files.createTempDirectory("dbg").toFile().getCanonicalFile(), "script.py");
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    ExamDebugTarget launch(File script) throws Exception {
        // The nanoTime suffix gives each working copy a distinct name.
        ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("de.vw.exam.client.execution.testdebugger.launchType")
                .newInstance(null, "session" + System.nanoTime());
        wc.setAttribute(ExamLaunchDelegate.ATTR_SCRIPT, script.getPath());
        wc.setAttribute(ExamLaunchDelegate.ATTR_PRUNNER_COMMAND,
                Arrays.asList("/usr/bin/python3", new File(System.getProperty("prunner")).getCanonicalPath()));
        launch = wc.launch(ILaunchManager.DEBUG_MODE, null);
        return (ExamDebugTarget) launch.getDebugTarget();
    }

    /** Waits for the next event of that kind and detail (-1: any) from a source of that class. */
    DebugEvent await(int kind, int detail, Class<?> source) throws InterruptedException {
        // Uses one 20-second deadline in total, and each poll waits only for the time left. A
        // stream of non-matching events therefore cannot stretch the wait, and once time is up
        // poll returns null.
        long end = System.currentTimeMillis() + 20000;
        DebugEvent e;
        while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            // Non-matching events are thrown away, so tests must await events in the order they
            // arrive. For example, awaiting a SUSPEND first drops any CREATE events queued before
            // it.
            if (e.getKind() == kind && (detail == -1 || e.getDetail() == detail) && source.isInstance(e.getSource())) {
                // every listener has seen the event once one fired after it has arrived
                DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.MODEL_SPECIFIC) });
                // The result is ignored: if the marker does not come back within 10 seconds, the
                // event is returned anyway.
                flushed.tryAcquire(10, TimeUnit.SECONDS);
                return e;
            }
        }
        // Reached only after the deadline, when e is null, so this assertion always fails and the
        // null return is never used.
        assertNotNull("no debug event " + kind + "/" + detail, e);
        return null;
    }

    /** Asserts that no suspend comes before the launch ends. */
    boolean endsWithoutSuspend() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls in 100 ms steps, so termination is noticed within that time even when no events
        // arrive. A suspend from any source returns false at once, and other events are dropped.
        while (!launch.isTerminated() && System.currentTimeMillis() < end) {
            DebugEvent e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e.getKind() == DebugEvent.SUSPEND) {
                return false;
            }
        }
        // Also returns false when 20 seconds pass without the launch terminating.
        return launch.isTerminated();
    }

    void dispose() throws Exception {
        DebugPlugin.getDefault().removeDebugEventListener(this);
        if (launch != null && !launch.isTerminated()) {
            launch.terminate();
        }
        for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
            b.delete();
        }
    }

    /** Changes the breakpoint in one workspace operation and waits until the change was announced. */
    static void change(IBreakpoint b, ICoreRunnable change) throws Exception {
        CountDownLatch changed = new CountDownLatch(1);
        IBreakpointListener listener = new IBreakpointListener() {
            @Override
            public void breakpointAdded(IBreakpoint breakpoint) {
            }

            @Override
            public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
            }

            @Override
            public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
                if (breakpoint == b) {
                    changed.countDown();
                }
            }
        };
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(listener);
        // Runs the change as one workspace operation, and the latch then waits for the
        // breakpoint-changed notice for b. If none comes within 10 seconds, the method returns
        // anyway, and the listener is always removed afterwards.
        ResourcesPlugin.getWorkspace().run(change, null);
        changed.await(10, TimeUnit.SECONDS);
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(listener);
    }

    /** A Python breakpoint made on PyDev's marker type, as the ruler action makes it. */
    static PyBreakpoint pyBreakpoint(File file, int line, String condition, boolean enabled) throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put(IMarker.LINE_NUMBER, line);
        attributes.put(IBreakpoint.ENABLED, enabled);
        attributes.put(IBreakpoint.ID, PyDebugModelPresentation.PY_DEBUG_MODEL_ID);
        attributes.put(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, file.getPath());
        // The marker sits on the workspace root rather than on a file, and the external path
        // attribute names the file. The conditional type is chosen for any non-null condition,
        // including "".
        IMarker marker = ResourcesPlugin.getWorkspace().getRoot().createMarker(condition == null
                ? "org.python.pydev.debug.pyStopBreakpointMarker" : "org.python.pydev.debug.pyConditionalStopBreakpointMarker");
        marker.setAttributes(attributes);
        PyBreakpoint b = new PyBreakpoint();
        b.setMarker(marker);
        // Condition and flag are set only for a non-null condition, so an empty string still gets
        // its condition turned on.
        if (condition != null) {
            b.setCondition(condition);
            b.setConditionEnabled(true);
        }
        // Registering with the manager makes the breakpoint visible to the organizers and running
        // sessions, and to the deletion in tearDown and dispose.
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(b);
        return b;
    }
}
