/*
 * Drives the test debugger end to end against the generated modules of a Model. Each test creates
 * Exam breakpoints on diagram items through ExamBreakpointFactory and launches a module through
 * Sessions. It then walks the suspensions with next and stop, which wait for a suspend event and
 * check the top frame's file and line. JUnit builds a new instance per test method, so every test
 * gets a fresh Model and rewritten modules, and renames or regenerated files do not carry over.
 * tearDown disposes the sessions and resets the STEP_INTO_PYTHON preference that one test switches
 * off.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.vw.exam.client.common.editor.input.ExamElementEditorInput;
import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.editor.DiagramEditor;
import de.vw.exam.client.execution.testdebugger.TestdebuggerPlugin;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpointFactory;
import de.vw.exam.client.execution.testdebugger.model.ExamDebugTarget;
import de.vw.exam.client.execution.testdebugger.model.ExamRemoteDebugger;
import de.vw.exam.client.execution.testdebugger.model.SteppingExamThread;
import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;
import de.vw.exam.client.execution.testrunner.api.Testrunner;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;
import de.vw.exam.shared.ws1.sd.SDSequenceDiagramCTO;
import de.vw.exam.shared.ws1.sd.SDStepTO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

/** Debugging generated code item by item, with its model in the server stand-in. */
public class DiagramTest {

    /**
     * Owns the launches and the debug events the tests wait on; disposed in tearDown.
     */
    private final Sessions s = new Sessions();

    /**
     * Constructed per test; building it rewrites the repository contents and the modules
     * gen/S1.py, C1.py, S2.py and A1.py.
     */
    private final Model m;

    /**
     * Creates a diagram breakpoint at the line tagged for an item, and finds or removes it again
     * by that item.
     */
    private final ExamBreakpointFactory factory = new ExamBreakpointFactory();

    public DiagramTest() throws Exception {
        m = new Model();
    }

    @After
    public void tearDown() throws Exception {
        // Disposing the sessions first ends any run a failed test left suspended.
        s.dispose();
        // stepsThroughSequenceDiagramCalls sets this preference to false; resetting it keeps that
        // choice out of later tests.
        TestdebuggerPlugin.getDefault().getPreferenceStore().setToDefault(PreferenceAPI.STEP_INTO_PYTHON);
    }

    /**
     * Blocks until a SteppingExamThread suspends with the given detail, then checks that its top
     * frame is at the module's 1-based line.
     */
    private SteppingExamThread next(int detail, File module, int line) throws Exception {
        SteppingExamThread t = (SteppingExamThread) s.await(DebugEvent.SUSPEND, detail, SteppingExamThread.class).getSource();
        PyStackFrame top = (PyStackFrame) t.getTopStackFrame();
        // Compared as one "file:line" string, e.g. "S1.py:5", so a failure shows both the expected
        // and the actual position.
        assertEquals(module.getName() + ":" + line, top.getPath().lastSegment() + ":" + top.getLineNumber());
        return t;
    }

    /**
     * A stop reported with BREAKPOINT detail; stepping into a call is reported this way too, as
     * the test below expects.
     */
    private SteppingExamThread stop(File module, int line) throws Exception {
        return next(DebugEvent.BREAKPOINT, module, line);
    }

    /** Step into test flow refs and operation calls (Python body, through the interface, SD), step over. */
    @Test
    public void stepsThroughSequenceDiagramCalls() throws Exception {
        for (String step : new String[] { "1", "2", "3", "4", "5" }) {
            factory.createExamBreakpoint(Model.item(m.s1, step));
        }
        s.launch(m.s1File);
        // Fired before step 3 is reached, so that step's call through interface I1 can be entered
        // in C1.
        Testrunner.getTestrunData().fireTestStateEvent(new TestRunEvent(9));
        File s2 = new File(m.s1File.getParentFile(), "S2.py");
        stop(m.s1File, 5).stepInto();
        stop(s2, 2).resume();
        stop(m.s1File, 6).stepInto();
        stop(m.c1File, 3).resume();
        stop(m.s1File, 7).stepInto(); // the interface's operation, implemented by C1
        stop(m.c1File, 3).resume();
        stop(m.s1File, 8).stepInto();
        stop(m.c1File, 7).resume();
        SteppingExamThread t = stop(m.s1File, 9);
        // With the preference off, stepping into step 5's login call does not enter the Python
        // body; it stops at the next tagged line, 10, with STEP_END detail.
        TestdebuggerPlugin.getDefault().getPreferenceStore().setValue(PreferenceAPI.STEP_INTO_PYTHON, false);
        t.stepInto();
        next(DebugEvent.STEP_END, m.s1File, 10).stepOver(); // plain generated lines are stepped over
        next(DebugEvent.STEP_END, m.s1File, 13).resume();
        // After the last resume the run must end without any further suspension.
        assertTrue(s.endsWithoutSuspend());
    }

    /** AD steps: a branch stops at the successor taken, a region returns behind it, an end node returns, a fork enters. */
    @Test
    public void stepsThroughActivityDiagram() throws Exception {
        ExamBreakpoint start = (ExamBreakpoint) factory.createExamBreakpoint(Model.item(m.a1, "1"));
        factory.createExamBreakpoint(Model.item(m.a1, "F"));
        s.launch(m.a1File);
        SteppingExamThread t = stop(m.a1File, 2);
        factory.removeExamBreakpoint(start);
        t.stepOver();
        stop(m.a1File, 4).stepOver();
        stop(m.a1File, 7).stepReturn();
        stop(m.a1File, 8).stepOver();
        stop(m.a1File, 9).stepOver();
        next(DebugEvent.STEP_END, m.a1File, 10).resume();
        stop(m.a1File, 13).stepInto(); // no shadow breakpoint was left on the other branch
        stop(m.a1File, 14).resume(); // the first activity of the fork
        assertTrue(s.endsWithoutSuspend());
    }

    /** The test state event 9 loads the run's interface assignments, direct before inherited. */
    @Test
    public void loadsInterfaceAssignments() throws Exception {
        // The target is created before the event is fired; the lookups below read the assignments
        // that the event delivered to it.
        ExamDebugTarget target = new ExamDebugTarget(new Launch(null, "debug", null), null, new IPath[0],
                new ExamRemoteDebugger(0, 1));
        try {
            Testrunner.getTestrunData().fireTestStateEvent(new TestRunEvent(9));
            // I1 has only a direct implementation, so it resolves to C1.
            assertSame(m.impl, target.getImplementationClass("I1id"));
            // I2 has only an inherited implementation, so it resolves to C2.
            assertSame(m.other, target.getImplementationClass("I2id"));
            // I3 has both, and the direct implementation C1 wins.
            assertSame(m.impl, target.getImplementationClass("I3id"));
            // I4 is not in the configuration, so there is no class for it.
            assertNull(target.getImplementationClass("I4id"));
        } finally {
            // Terminated in finally, so a failed assertion does not leave the target alive for
            // later tests.
            target.terminate();
        }
    }

    /**
     * Opens the top frame's source in the first window's active page, the way the Debug view
     * would, and returns whichever editor became active. This must run on the UI thread, so the
     * editor is passed out through a one-element array.
     */
    private static IEditorPart display(SteppingExamThread t) throws Exception {
        IEditorPart[] editor = new IEditorPart[1];
        Display.getDefault().syncExec(() -> {
            PyStackFrame frame = (PyStackFrame) t.getTopStackFrame();
            IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            frame.getAdapter(ISourceDisplay.class).displaySource(frame, page, false);
            editor[0] = page.getActiveEditor();
        });
        return editor[0];
    }

    /** The selected frame shows its item in the diagram editor, resuming clears it; or its body line. */
    @Test
    public void showsCurrentPosition() throws Exception {
        factory.createExamBreakpoint(Model.item(m.s1, "2"));
        s.launch(m.s1File);
        SteppingExamThread t = stop(m.s1File, 6);
        DiagramEditor diagram = (DiagramEditor) display(t);
        // The diagram editor opens on the main flow F1id, which owns S1, and marks the very item
        // object of step 2.
        assertEquals("F1id", ((ExamElementEditorInput) diagram.getEditorInput()).getElementId());
        assertSame(Model.item(m.s1, "2"), diagram.getDebugMarker());
        t.stepInto();
        ITextEditor body = (ITextEditor) display(stop(m.c1File, 3));
        // Once the thread has moved into login, the diagram no longer marks a position.
        assertNull(diagram.getDebugMarker());
        assertEquals("OP", ((PythonBodyEditorInput) body.getEditorInput()).getUuid());
        Display.getDefault().syncExec(() -> assertEquals(0,
                ((ITextSelection) body.getSelectionProvider().getSelection()).getStartLine()));
    }

    /**
     * Gets the image for this plugin id and path through ImageHelper; the assertSame checks below
     * expect it to be the very object the presentation returns.
     */
    private static Object icon(String path) {
        return ImageHelper.getImage(new ExamImageDescriptor("de.vw.exam.client.execution.testdebugger", path));
    }

    /** Icons by state, labels, a body breakpoint's label after a rename, editors of elements. */
    @Test
    public void presentsBreakpointsAndEditors() throws Exception {
        IDebugModelPresentation p = DebugUITools.newDebugModelPresentation("de.vw.exam.client.execution.testdebugger");
        ExamBreakpoint b = (ExamBreakpoint) factory.createExamBreakpoint(Model.item(m.s1, "1"));
        // The label is the diagram name followed by the item's uuid, local id and diagram type.
        assertEquals("MainSD@(uuid: S1, localId: 1, type: SD)", p.getText(b));
        assertSame(icon("icons/obj16/breakpoint.gif"), p.getImage(b));
        // The icon depends on both flags: enabled with a condition gives breakpoint_cond, disabled
        // with a condition gives breakpoint_disabled_cond, and disabled without one gives
        // breakpoint_disabled.
        b.setConditionEnabled(true);
        assertSame(icon("icons/obj16/breakpoint_cond.gif"), p.getImage(b));
        b.setEnabled(false);
        assertSame(icon("icons/obj16/breakpoint_disabled_cond.gif"), p.getImage(b));
        b.setConditionEnabled(false);
        assertSame(icon("icons/obj16/breakpoint_disabled.gif"), p.getImage(b));
        // A diagram breakpoint opens the editor of the flow that owns the diagram, F1id.
        assertEquals("F1id", ((ExamElementEditorInput) p.getEditorInput(b)).getElementId());

        // The body breakpoint is built by hand: a PyDev stop marker on the workspace root that
        // carries the operation uuid and a stored label.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("de.vw.exam.client.execution.testdebugger.pythonBodyOperation", "OP");
        attributes.put("de.vw.exam.client.execution.testdebugger.breakpointLabel", "login@3");
        IMarker marker = ResourcesPlugin.getWorkspace().getRoot().createMarker("org.python.pydev.debug.pyStopBreakpointMarker");
        marker.setAttributes(attributes);
        PyBreakpoint body = new PyBreakpoint();
        body.setMarker(marker);
        m.login.getName().setDisplayText("signin");
        IDebugModelPresentation py = DebugUITools.newDebugModelPresentation("org.python.pydev.debug");
        // The stored "login@3" is shown with the operation's current name, "signin", and the
        // operation uuid is appended.
        assertEquals("signin@3@(uuid: OP)", py.getText(body));
        PythonBodyEditorInput bodyInput = (PythonBodyEditorInput) py.getEditorInput(body);
        assertEquals("OP", bodyInput.getUuid());

        // The editor id follows the element: the main flow's implementation diagram type picks the
        // SD or AD editor, a test activity always gets AD, a test sequence SD, a body input the
        // body editor and a plain file the PyDev editor.
        assertEquals("editor.sd.editSequenceDiagram", p.getEditorId(new ExamElementEditorInput(m.main), b));
        m.main.setImplementationDiagramType(ImplementationDiagramType.AD);
        assertEquals("editor.ad.editActivityDiagram", p.getEditorId(new ExamElementEditorInput(m.main), b));
        assertEquals("editor.ad.editActivityDiagram", p.getEditorId(new ExamElementEditorInput(m.act), b));
        assertEquals("editor.sd.editSequenceDiagram", p.getEditorId(new ExamElementEditorInput(m.sub), b));
        assertEquals("editor.editPythonBody", p.getEditorId(new PythonBodyEditorInput(new PBOperationCTO(m.login)), b));
        assertEquals("org.python.pydev.editor.PythonEditor", p.getEditorId(new PydevFileEditorInput(m.c1File), b));
    }

    /** Diagram breakpoints at their tags, found, moved with the code, removed; failures as ExamException. */
    @Test
    public void managesDiagramBreakpoints() throws Exception {
        AbstractItemWithLocalIdTO step = Model.item(m.s1, "2");
        ExamBreakpoint sd = (ExamBreakpoint) factory.createExamBreakpoint(step);
        ExamBreakpoint ad = (ExamBreakpoint) factory.createExamBreakpoint(Model.item(m.a1, "3"), "x == 2");
        ExamBreakpoint impl = (ExamBreakpoint) factory.createExamBreakpoint(Model.item(m.sdCheck, "2"));
        assertEquals(m.s1File.getPath() + ":6 SD", sd.getFile() + ":" + sd.getLine() + " " + sd.getExamLocation().getType());
        assertEquals(m.a1File.getPath() + ":6 AD x == 2", ad.getFile() + ":" + ad.getLine() + " "
                + ad.getExamLocation().getType() + " " + ad.getCondition());
        assertEquals(m.c1File.getPath() + ":8", impl.getFile() + ":" + impl.getLine());
        assertSame(sd, factory.getBreakpoint(step));
        assertSame(ad, factory.getBreakpoint(Model.item(m.a1, "3")));
        assertNull(factory.getBreakpoint(Model.item(m.s1, "3")));

        Model.gen("S1", "", "", "    C1.login()  #@S1:2");
        sd.updateLineNumber();
        assertEquals(3, sd.getLine());

        // Removal deletes the marker and also unregisters the breakpoint from the manager.
        factory.removeExamBreakpoint(sd);
        assertFalse(sd.getMarker().exists());
        assertFalse(java.util.Arrays.asList(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()).contains(sd));

        // NG has no module under gen, so creating a breakpoint on its step fails with an
        // ExamException.
        SDSequenceDiagramCTO ungenerated = new SDSequenceDiagramCTO("NGid", "NG", "none");
        try {
            factory.createExamBreakpoint(ungenerated.addItem(new SDStepTO("1")));
            fail();
        } catch (ExamException e) {
            assertTrue(e.getMessage().contains("Could not create breakpoint"));
        }
        // The failed creation must not leave a registered breakpoint whose marker is missing.
        for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
            assertTrue(b.getMarker().exists());
        }
    }
}
