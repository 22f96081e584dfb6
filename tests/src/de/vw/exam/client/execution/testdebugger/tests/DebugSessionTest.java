/*
 * Drives debug sessions of small Python scripts and checks the model objects they produce. Most
 * tests follow one path: write a script, place Python or diagram breakpoints, launch, wait for a
 * matching debug event, then assert on the ExamThread, ExamStackFrame or ExamDebugTarget it came
 * from. readsThreadMessages is the exception: it builds a target directly and feeds ExamXMLUtils
 * hand-written pydevd XML. Global breakpoint manager state touched by a test is restored before
 * the test returns, because later tests share that manager.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpointFactory;
import de.vw.exam.client.execution.testdebugger.model.ExamDebugTarget;
import de.vw.exam.client.execution.testdebugger.model.ExamStackFrame;
import de.vw.exam.client.execution.testdebugger.model.ExamThread;
import de.vw.exam.client.execution.testdebugger.model.ExamRemoteDebugger;
import de.vw.exam.client.execution.testdebugger.model.ExamVariableValueEditor;
import de.vw.exam.client.execution.testdebugger.model.ExamXMLUtils;
import de.vw.exam.client.execution.testdebugger.model.SteppingExamThread;
import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;

import java.io.File;
import java.net.ServerSocket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.VariableValueEditorManager;
import org.junit.After;
import org.junit.Test;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyThread;

/** Debug sessions of real scripts under pydevd, started through the registered launch type. */
public class DebugSessionTest {

    private final Sessions s = new Sessions();

    /**
     * JUnit 4 creates a new test instance for every test, so the field is fresh each time; this
     * method runs after each test, also after a failed one.
     */
    @After
    public void tearDown() throws Exception {
        s.dispose();
    }

    /**
     * Returns the thread from the first suspend that the wait matches with detail BREAKPOINT, so
     * every caller first places an enabled breakpoint that the script reaches.
     */
    private ExamThread stopAt(File script) throws Exception {
        s.launch(script);
        return (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT, ExamThread.class).getSource();
    }

    private static int line(IThread t) throws Exception {
        return t.getTopStackFrame().getLineNumber();
    }

    /** Version, the enabled breakpoints and run reach the pRunner; a taken port moves on by one. */
    @Test
    public void sessionStartsOnTheNextPortWhenThePortIsTaken() throws Exception {
        File script = Sessions.script("a = 1", "b = 2", "c = 3");
        Sessions.pyBreakpoint(script, 1, null, false);
        Sessions.pyBreakpoint(script, 2, null, true);
        int port = PreferenceAPI.getRemotePort();
        // Binding the preferred port forces the launch to use another one; try-with-resources
        // keeps it bound until all assertions are done.
        try (ServerSocket taken = new ServerSocket(port)) {
            ExamDebugTarget target = s.launch(script);
            assertTrue(s.await(DebugEvent.CREATE, -1, SteppingExamThread.class).getSource() instanceof SteppingExamThread);
            ExamThread t = (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT, ExamThread.class).getSource();
            assertEquals(2, line(t));
            // The preference now holds the port actually used, which is one above the taken port.
            assertEquals(port + 1, PreferenceAPI.getRemotePort());
            assertEquals(t, target.getThreads()[0]);
        }
    }

    /** A stop at a Python breakpoint, its frames and breakpoints; a condition that holds once stops once. */
    @Test
    public void stopsAtBreakpointsWhoseConditionHolds() throws Exception {
        File script = Sessions.script("def f(i):", "    return i", "for i in range(3):", "    f(i)");
        PyBreakpoint b = Sessions.pyBreakpoint(script, 2, "i == 1", true);
        ExamThread t = stopAt(script);
        ExamStackFrame top = (ExamStackFrame) t.getTopStackFrame();
        assertEquals(script.getPath(), top.getPath().toOSString());
        assertEquals(2, top.getLineNumber());
        // Values are rendered as type, colon, value, for example "int: 1".
        assertEquals("int: 1", top.evaluate("i").getValueString());
        assertArrayEquals(new IBreakpoint[] { b }, t.getBreakpoints());
        t.resume();
        assertTrue(s.endsWithoutSuspend());
    }

    /** Suspend, Python step over and return, thread list after a thread ended, resume, terminate. */
    @Test
    public void controlsThreads() throws Exception {
        File script = Sessions.script("import threading, time", "def g():", "    return 1", "def f():",
                "    v = g()", "    return v", "threading.Thread(target=time.sleep, args=(0.5,)).start()", "f()",
                "while True:", "    time.sleep(0.01)  #@loop:1");
        Sessions.pyBreakpoint(script, 3, null, true);
        ExamThread t = stopAt(script);
        ExamDebugTarget target = (ExamDebugTarget) t.getDebugTarget();
        // Waiting here gives the 0.5 s sleeper time to end, so the thread list compared next holds
        // only the suspended thread.
        s.await(DebugEvent.CHANGE, DebugEvent.CONTENT, ExamDebugTarget.class); // the other thread ended
        assertArrayEquals(new IThread[] { t }, target.getThreads());
        assertTrue(t.isSuspended() && t.canResume());
        t.pythonStepReturn();
        t = (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.STEP_END, ExamThread.class).getSource();
        assertEquals(5, line(t));
        t.pythonStepOver();
        t = (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.STEP_END, ExamThread.class).getSource();
        assertEquals(6, line(t));
        // With every breakpoint removed, the next suspend can come only from the explicit
        // suspend() call.
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(
                DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(), true);
        t.resume();
        s.await(DebugEvent.RESUME, -1, ExamThread.class); // a suspend sent before pydevd resumed is lost
        t.suspend();
        t = (ExamThread) s.await(DebugEvent.SUSPEND, -1, ExamThread.class).getSource();
        assertEquals(10, line(t)); // a suspend stops at a diagram line
        IProcess process = target.getProcess();
        t.terminate();
        s.await(DebugEvent.TERMINATE, -1, ExamDebugTarget.class);
        // Termination of the process can lag behind the target's TERMINATE event, so waitFor polls
        // for it.
        assertTrue(process.isTerminated() || waitFor(process));
        assertTrue(target.isTerminated());
    }

    /**
     * Polls up to 100 times at 100 ms intervals, about 10 s in all, and returns the final state,
     * so it returns false if the process is still alive by then.
     */
    private static boolean waitFor(IProcess process) throws InterruptedException {
        for (int i = 0; i < 100 && !process.isTerminated(); i++) {
            Thread.sleep(100);
        }
        return process.isTerminated();
    }

    /** Resume runs the script to its end. */
    @Test
    public void resumeRunsToTheEnd() throws Exception {
        File script = Sessions.script("a = 1", "b = 2");
        Sessions.pyBreakpoint(script, 1, null, true);
        stopAt(script).resume();
        assertTrue(s.endsWithoutSuspend());
    }

    /** While suspended, an added breakpoint is hit and a removed one is not; changes are sent, also of diagram breakpoints. */
    @Test
    public void breakpointsChangeWhileSuspended() throws Exception {
        // Script lines: 1 a, 2 b, 3 c, 4 the loop header, 5 its body, run with i = 0, 1 and 2.
        File script = Sessions.script("a = 1", "b = 2", "c = 3", "for i in range(3):", "    d = i");
        Sessions.pyBreakpoint(script, 1, null, true);
        PyBreakpoint removed = Sessions.pyBreakpoint(script, 2, null, true);
        PyBreakpoint changed = Sessions.pyBreakpoint(script, 5, null, false);
        ExamThread t = stopAt(script);
        removed.delete();
        Sessions.pyBreakpoint(script, 3, null, true);
        t.resume();
        t = (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT, ExamThread.class).getSource();
        assertEquals(3, line(t));
        Sessions.change(changed, m -> {
            // The condition contains a tab and a newline, the same tab that separates fields in
            // the SetBreakpointCommand payload; the later stop with i equal to 2 shows the
            // condition still arrived whole.
            changed.setCondition("(i ==\t2 or\ni == 2)");
            changed.setConditionEnabled(true);
            changed.setEnabled(true);
        });
        t.resume();
        t = (ExamThread) s.await(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT, ExamThread.class).getSource();
        assertEquals("int: 2", ((ExamStackFrame) t.getTopStackFrame()).evaluate("i").getValueString());
        t.resume();
        assertTrue(s.endsWithoutSuspend());
        // a diagram breakpoint that exists at launch: its first change in the session is sent
        Model m = new Model();
        new ExamBreakpointFactory().createExamBreakpoint(Model.item(m.s1, "6"));
        ExamBreakpoint disabled = (ExamBreakpoint) new ExamBreakpointFactory().createExamBreakpoint(Model.item(m.s1, "7"));
        t = stopAt(m.s1File);
        assertEquals(10, line(t));
        Sessions.change(disabled, x -> disabled.setEnabled(false));
        t.resume();
        assertTrue(s.endsWithoutSuspend());
    }

    /** With breakpoints skipped globally, none is sent. */
    @Test
    public void skippedBreakpointsAreNotSent() throws Exception {
        File script = Sessions.script("a = 1", "b = 2");
        Sessions.pyBreakpoint(script, 1, null, true);
        // The breakpoint manager is shared by all tests, so the finally block re-enables it; left
        // off, later tests would never stop.
        DebugPlugin.getDefault().getBreakpointManager().setEnabled(false);
        try {
            s.launch(script);
            assertTrue(s.endsWithoutSuspend());
        } finally {
            DebugPlugin.getDefault().getBreakpointManager().setEnabled(true);
        }
    }

    /** pydevd's thread messages, URL-encoded values, an unknown thread and malformed XML. */
    @Test
    public void readsThreadMessages() throws Exception {
        // This target is never launched; it exists only to give the XML parsers a target, and the
        // finally block terminates it.
        ExamDebugTarget target = new ExamDebugTarget(new Launch(null, "debug", null), null, new IPath[0],
                new ExamRemoteDebugger(0, 1));
        try {
            // The name is URL-encoded, and the assertion expects the decoded "T (1)".
            PyThread[] threads = ExamXMLUtils.threadsFromXML(target, "<xml><thread name=\"T%20%281%29\" id=\"pid_1\" /></xml>");
            assertTrue(threads[0] instanceof SteppingExamThread);
            assertEquals("T (1) pid_1", threads[0].getName() + " " + threads[0].getId());
            // Thread pid_2 is not known to the target, and the expected first element is null; the
            // second element is the stop reason and the third is the frames, whose file
            // "/a%20b.py" must decode to "/a b.py".
            Object[] stack = ExamXMLUtils.xmlToStack(target, "<xml><thread id=\"pid_2\" stop_reason=\"111\">"
                    + "<frame id=\"7\" name=\"f\" file=\"/a%20b.py\" line=\"3\"></frame></thread></xml>");
            ExamStackFrame frame = (ExamStackFrame) ((IStackFrame[]) stack[2])[0];
            assertArrayEquals(new Object[] { null, "111", "/a b.py", 3 },
                    new Object[] { stack[0], stack[1], frame.getPath().toString(), frame.getLineNumber() });
            try {
                // Truncated XML must fail with a CoreException whose message contains the input,
                // so a bad message can be traced from the error.
                ExamXMLUtils.xmlToStack(target, "<xml><thread");
                fail();
            } catch (CoreException e) {
                assertTrue(e.getMessage().contains("<xml><thread"));
            }
        } finally {
            target.terminate();
        }
    }

    /**
     * Subclassing exposes the protected getExpressionValue so the test can read the text offered
     * for editing.
     */
    private static class Editor extends ExamVariableValueEditor {
        String offered(IVariable v) throws DebugException {
            return getExpressionValue(v);
        }
    }

    /** A str variable is offered quoted, and a saved value is the variable's value in the process. */
    @Test
    public void changesStrVariable() throws Exception {
        // The value contains an apostrophe, so the offered text is expected in double quotes.
        File script = Sessions.script("x = \"it's\"", "y = x");
        Sessions.pyBreakpoint(script, 2, null, true);
        ExamStackFrame frame = (ExamStackFrame) stopAt(script).getTopStackFrame();
        IVariable x = null;
        // The loop keeps the last variable named x; if none existed, x stays null and the next
        // assertion fails with a NullPointerException.
        for (IVariable v : frame.getVariables()) {
            x = v.getName().equals("x") ? v : x;
        }
        assertTrue(VariableValueEditorManager.getDefault().getVariableValueEditor(x.getModelIdentifier())
                instanceof ExamVariableValueEditor);
        Editor editor = new Editor();
        assertEquals("\"it's\"", editor.offered(x));
        // The new text "'new'" is a Python expression; evaluating x afterwards as "str: new" shows
        // the process holds the evaluated value, not the quoted text.
        assertTrue(editor.saveVariable(x, "'new'", null));
        assertEquals("str: new", frame.evaluate("x").getValueString());
        // The value from evaluating len(x) is not one of the frame's variables, so saving into it
        // is refused with false.
        assertFalse(editor.saveVariable(frame.evaluate("len(x)"), "3", null));
    }
}
