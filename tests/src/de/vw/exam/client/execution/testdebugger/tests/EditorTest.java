/*
 * Exercises the debugger's editor contributions inside a running workbench. Ruler actions are
 * found in the extension registry and run as if clicked on a line, the evaluate-expression command
 * runs against a suspended PyDev frame, and a listener keeps diagram breakpoints on their tags
 * when a Python editor saves. Every UI access goes through ui, which runs the work on the display
 * thread and returns its result or rethrows its exception in the test thread. Each test gets a
 * fresh Model, and tearDown closes all editors without saving before disposing the sessions.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpointFactory;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamPyEditBreakpointSync;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamPyEditBreakpointSyncManager;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IVerticalRulerExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyThread;
import org.python.pydev.editor.PyEdit;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

/** The editor contributions: ruler actions, the evaluate command and the PyEdit breakpoint sync. */
public class EditorTest {

    /**
     * Owns the launches and debug events used by evaluatesSelectedExpression; disposed in
     * tearDown.
     */
    private final Sessions s = new Sessions();

    /**
     * Constructed per test; building it rewrites the repository contents and the generated
     * modules.
     */
    private final Model m;

    public EditorTest() throws Exception {
        m = new Model();
    }

    @After
    public void tearDown() throws Exception {
        // Passing false discards unsaved changes without a prompt, so no dialog blocks the display
        // thread during teardown.
        ui(() -> page().closeAllEditors(false));
        s.dispose();
    }

    /**
     * Runs c synchronously on the display thread and hands its result back to the calling thread.
     */
    private static <T> T ui(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        // A Runnable cannot throw checked exceptions, so the result and any failure are carried
        // out through one-element arrays.
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            // Rethrown in the test thread, so an exception inside UI work fails the test instead
            // of staying on the display thread.
            throw failure[0];
        }
        // The caller chooses T; a wrong type is only detected where the result is used.
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static IWorkbenchPage page() {
        // Always uses the first workbench window, so at least one window must be open.
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    private static ITextEditor open(IEditorInput input, String id) throws Exception {
        return ui(() -> (ITextEditor) page().openEditor(input, id));
    }

    /** Runs the ruler action that plugin.xml contributes under this id, as clicked at the 0-based line. */
    private static void ruler(ITextEditor editor, String action, int line) throws Exception {
        ui(() -> {
            // Scans every popupMenus contribution, and each action whose id matches is run.
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
                for (IConfigurationElement a : e.getChildren("action")) {
                    if (a.getAttribute("id").equals("de.vw.exam.client.execution.testdebugger." + action)) {
                        IEditorActionDelegate delegate = (IEditorActionDelegate) a.createExecutableExtension("class");
                        // An empty Action serves as the IAction that the delegate is bound to and
                        // run with.
                        Action proxy = new Action() {
                        };
                        delegate.setActiveEditor(proxy, editor);
                        // The ruler takes its target line from the last mouse activity, so putting
                        // that activity at x 1 and one pixel below the line's top makes the
                        // delegate act on that 0-based line, as a click would.
                        StyledText text = (StyledText) editor.getAdapter(Control.class);
                        ((IVerticalRulerExtension) editor.getAdapter(IVerticalRulerInfo.class))
                                .setLocationOfLastMouseButtonActivity(1, text.getLinePixel(line) + 1);
                        delegate.run(proxy);
                    }
                }
            }
            return null;
        });
    }

    private static IBreakpoint[] breakpoints() {
        // All breakpoints in the manager, whatever their model; the tests expect it to be empty at
        // the start.
        return DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
    }

    /** Add, toggle, edit and remove Python breakpoints from the rulers of a body and a Python editor. */
    @Test
    public void rulerActionsManageBreakpoints() throws Exception {
        ITextEditor body = open(new PythonBodyEditorInput(new PBOperationCTO(m.login)), "editor.editPythonBody");
        ruler(body, "pythonBodyManageBreakpoint", 1);
        PyBreakpoint b = (PyBreakpoint) breakpoints()[0];
        IMarker marker = b.getMarker();
        // A body breakpoint's marker lies on the workspace root, not on a file, and names the
        // operation uuid so it can be tied back to the body.
        assertEquals(ResourcesPlugin.getWorkspace().getRoot(), marker.getResource());
        assertEquals(PythonBodySourceLocationMapping.getPythonBodyStart("OP", m.c1File.getPath()) + 1, b.getLine());
        assertEquals("OP", marker.getAttribute("de.vw.exam.client.execution.testdebugger.pythonBodyOperation"));
        // The label counts body lines from 1, so the second line reads "line:2".
        assertEquals("login[line:2]", marker.getAttribute("de.vw.exam.client.execution.testdebugger.breakpointLabel"));
        assertEquals(m.c1File.getPath(), b.getFile());

        // The same line now has a breakpoint, so this action disables it.
        ruler(body, "pythonBodyEnableDisableBreakpoint", 1);
        assertFalse(b.isEnabled());
        // The properties action opens a modal dialog and blocks its caller, so it is started
        // asynchronously while the test thread polls for the shell for up to 100 times 100 ms.
        Display.getDefault().asyncExec(() -> {
            try {
                ruler(body, "pythonBodyBreakpointProperties", 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Shell dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = ui(() -> Arrays.stream(Display.getDefault().getShells())
                    .filter(sh -> sh.getText().equals("Breakpoint Properties")).findFirst().orElse(null));
        }
        Shell shell = dialog;
        ui(() -> {
            // The test relies on the first Text in the dialog being the condition field.
            find(shell, Text.class, null).setText("a > 1");
            find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
            return null;
        });
        ui(() -> null); // the action goes on once its dialog has closed
        assertEquals("a > 1", b.getCondition());

        // Managing a line that already has a breakpoint removes it.
        ruler(body, "pythonBodyManageBreakpoint", 1);
        assertEquals(0, breakpoints().length);

        ui(() -> page().closeAllEditors(false));
        // A versioned operation's body gets no breakpoint from the ruler.
        PBOperationCTO versioned = new PBOperationCTO(m.login);
        versioned.setVersioned(true);
        ruler(open(new PythonBodyEditorInput(versioned), "editor.editPythonBody"), "pythonBodyManageBreakpoint", 0);
        assertEquals(0, breakpoints().length);

        ITextEditor py = open(new PydevFileEditorInput(m.s1File), PyEdit.EDITOR_ID);
        ruler(py, "pyEditManageBreakpoint", 4);
        b = (PyBreakpoint) breakpoints()[0];
        assertEquals(m.s1File.getPath() + ":5", b.getFile() + ":" + b.getLine());
        ruler(py, "pyEditManageBreakpoint", 4);
        assertEquals(0, breakpoints().length);
    }

    /**
     * Depth-first search in child order that returns the first control of the given type, or null
     * if none matches. When text is given the match is cast to Button, so text may only be passed
     * when searching for buttons.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && (text == null || ((Button) c).getText().equals(text))) {
                return type.cast(c);
            }
            T found = c instanceof Composite ? find((Composite) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The command evaluates the selected expression in the suspended frame, a blank selection nothing; the
     * Expressions view shows the result without an error.
     */
    @Test
    public void evaluatesSelectedExpression() throws Exception {
        File script = Sessions.script("x = 2", "y = x + 1");
        Sessions.pyBreakpoint(script, 2, null, true);
        // Collects ERROR-level log entries from any plugin; the list is thread-safe because the
        // listener can be called from any thread.
        List<IStatus> errors = new CopyOnWriteArrayList<>();
        ILogListener log = (status, plugin) -> {
            if (status.matches(IStatus.ERROR)) {
                errors.add(status);
            }
        };
        Platform.addLogListener(log);
        // The Debug view supplies the debug context; the loop below waits up to 10 s until that
        // context adapts to the suspended PyStackFrame, which the command evaluates in.
        ui(() -> page().showView(IDebugUIConstants.ID_DEBUG_VIEW));
        s.launch(script);
        s.await(DebugEvent.SUSPEND, DebugEvent.BREAKPOINT, PyThread.class);
        for (int i = 0; i < 100 && ui(() -> Adapters.adapt(DebugUITools.getDebugContext(), PyStackFrame.class)) == null; i++) {
            Thread.sleep(100);
        }
        ui(() -> page().showView(IDebugUIConstants.ID_EXPRESSION_VIEW));
        ITextEditor editor = open(new PydevFileEditorInput(script), PyEdit.EDITOR_ID);
        // Counted first, so the check below only looks at expressions added by this test.
        int before = DebugPlugin.getDefault().getExpressionManager().getExpressions().length;
        // In "x = 2\ny = x + 1", offset 5 is the line break: length 0 selects nothing, length 1
        // only the break, and offset 10 with length 5 spans "x + 1".
        for (int[] selection : new int[][] { { 5, 0 }, { 5, 1 }, { 10, 5 } }) { // empty, blank, "x + 1"
            ui(() -> {
                IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
                editor.getSelectionProvider().setSelection(new TextSelection(doc, selection[0], selection[1]));
                return PlatformUI.getWorkbench().getService(IHandlerService.class)
                        .executeCommand("de.vw.exam.client.execution.testdebugger.evalExpression", null);
            });
        }
        IExpression[] expressions = DebugPlugin.getDefault().getExpressionManager().getExpressions();
        // Only the last selection adds an expression.
        assertEquals(before + 1, expressions.length);
        IExpression e = expressions[expressions.length - 1];
        assertEquals("x + 1", e.getExpressionText());
        // x is 2 at the suspension, so "x + 1" evaluates to 3.
        assertEquals("int: 3", e.getValue().getValueString());
        // Waits up to 2 s and stops early as soon as an error is logged.
        for (int i = 0; i < 20 && errors.isEmpty(); i++) { // the view updates the new expression
            Thread.sleep(100);
        }
        Platform.removeLogListener(log);
        assertEquals(List.of(), errors);
    }

    /** One sync listener per Python editor; saving moves the diagram breakpoints to their tags. */
    @Test
    public void pyEditKeepsDiagramBreakpointsInStep() throws Exception {
        ExamBreakpoint b = (ExamBreakpoint) new ExamBreakpointFactory().createExamBreakpoint(Model.item(m.s1, "2"));
        assertEquals(6, b.getLine());
        PyEdit edit = ui(() -> (PyEdit) IDE.openEditor(page(),
                ProjectHelperExam.getDefaultEXAMProject().getFile("gen/S1.py")));
        // The manager is called directly for the opened editor. Opening the same file again must
        // return that editor, and it must then carry exactly one ExamPyEditBreakpointSync
        // listener, so registering twice does not add a second.
        new ExamPyEditBreakpointSyncManager().onEditorCreated(edit);
        assertEquals(edit, ui(() -> IDE.openEditor(page(), ProjectHelperExam.getDefaultEXAMProject().getFile("gen/S1.py"))));
        assertEquals(1, edit.getPyEditListeners().stream().filter(l -> l instanceof ExamPyEditBreakpointSync).count());
        ui(() -> {
            edit.getDocumentProvider().getDocument(edit.getEditorInput()).replace(0, 0, "\n\n");
            edit.doSave(null);
            return null;
        });
        assertEquals(8, b.getLine());
        // After the move the breakpoint still has its marker, and that marker still exists.
        assertNotNull(b.getMarker());
        assertTrue(b.getMarker().exists());
    }
}
