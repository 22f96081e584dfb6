/*
 * Ruler action that lists and creates PyDev breakpoints, with a custom path for python body
 * editors; other inputs use the superclass behaviour. For a body editor, a body line is mapped to
 * a line in the generated file of the operation's parent class. getMarkersFromCurrentFile finds
 * markers tagged with the editor's operation UUID whose stored line matches the click. addMarker
 * builds base attributes and addMarkerAttributes adds path, line and label. createBreakpoint then
 * creates the marker and registers a PyBreakpoint in one workspace operation. Versioned elements
 * get neither markers nor new breakpoints.
 */
package de.vw.exam.client.execution.testdebugger.action;

import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.common.ui.locator.SourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.breakpoint.AbstractExamBreakpoint;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyDebugModelPresentation;
import org.python.pydev.debug.ui.actions.PyBreakpointRulerAction;
import org.python.pydev.shared_core.io.FileUtils;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

/**
 * Add a breakpoint in the ruler.
 * 
 */
public class ExamPythonBreakpointRulerAction extends PyBreakpointRulerAction {

    public ExamPythonBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
        super(editor, ruler);
    }

    /**
     * For python body editors, returns the markers of the operation at the last clicked line.
     */
    @Override
    protected List<IMarker> getMarkersFromCurrentFile(boolean onlyIncludeLastLineActivity) {
        // Non-body inputs, and body lookups that throw, end in the superclass result at the
        // bottom.
        IEditorInput in = getTextEditor().getEditorInput();
        if (in instanceof PythonBodyEditorInput) {
            List<IMarker> result = new ArrayList<>();
            PythonBodyEditorInput editorInput = (PythonBodyEditorInput) in;
            // A versioned element returns an empty list, so the superclass lookup is never
            // reached.
            if (editorInput.getElementVersionId().isVersioned()) {
                return result;
            }
            try {
                String name = editorInput.getElement().getName().getDisplayText();
                // The 0-based ruler line plus one is added to each candidate's body start.
                int lineOffset = getInfo().getLineOfLastMouseButtonActivity() + 1;
                // Breakpoints of every debug model are scanned, not only PyDev ones; the null
                // check skips markers without an operation.
                for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
                    IMarker marker = b.getMarker();
                    String opUuid = (String) marker.getAttribute(AbstractExamBreakpoint.PYTHON_BODY_OPERATION);
                    if (opUuid != null && opUuid.equals(editorInput.getUuid())) {
                        String extPathId = (String) marker.getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID);
                        int line = PythonBodySourceLocationMapping.resolvePythonBodyStart(extPathId, name) + lineOffset;
                        if (line == (Integer) marker.getAttribute(IMarker.LINE_NUMBER)) {
                            result.add(marker);
                        }
                    }
                }

                return result;
            } catch (CoreException e) {
                String msg = "Could not determine current debug position. Please make sure you have synchronized your code properly. ";
                Log.logger(this).error(msg + e.toString(), e, new Object[] { e.getMessage() });
            } catch (IOException e) {
                Log.logger(this).warn("Could not resolve first line of python body in generated code", e);
            }
        }
        return super.getMarkersFromCurrentFile(onlyIncludeLastLineActivity);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return super.getImageDescriptor();

    }

    /**
     * Creates a breakpoint at the last clicked line.
     */
    protected void addMarker() {
        // guard if we are in a version. no breakpoint will be added then.
        IEditorInput in = getTextEditor().getEditorInput();
        if (in instanceof PythonBodyEditorInput) {
            PythonBodyEditorInput editorInput = (PythonBodyEditorInput) in;
            if (editorInput.getElementVersionId().isVersioned()) {
                return;
            }
        }

        try {
            // 0-based line of the last ruler click; the marker stores it 1-based.
            int rulerLine = getInfo().getLineOfLastMouseButtonActivity();
            int lineNumber = rulerLine + 1;
            if (lineNumber < 0) {
                return;
            }
            // throws BadLocationException if the line does not exist in the document
            getDocument().getLineInformation(lineNumber - 1);

            // Base attributes shared by every new breakpoint.
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put(IMarker.MESSAGE, "what's the message");
            attributes.put(IBreakpoint.ENABLED, true);
            attributes.put(IBreakpoint.ID, PyDebugModelPresentation.PY_DEBUG_MODEL_ID);
            // Tags the breakpoint with the name of the default project from ProjectHelperExam.
            attributes.put(AbstractExamBreakpoint.PROJECT_NAME,
                    ProjectHelperExam.getDefaultEXAMProject().getName());

            // The editor line is set before addMarkerAttributes runs. Body editors then overwrite
            // it with the generated-file line, while external files and other inputs keep this
            // value.
            attributes.put(IMarker.LINE_NUMBER, lineNumber);
            addMarkerAttributes(attributes);
            createBreakpoint(attributes);

        } catch (BadLocationException | CoreException e) {
            String msg = "Could not determine current debug position. Please make sure you have synchronized your code properly. ";
            Log.logger(this).error(msg + e.toString(), e, new Object[] { e.getMessage() });
        } catch (IOException e) {
            // A failed path lookup aborts before createBreakpoint runs, so no marker is created.
            Log.logger(this).error("Could not resolve python file " + e.toString(), e,
                    new Object[] { e.getMessage() });
        }
    }

    /**
     * Adds location attributes for an external file or a python body editor. When there is no
     * external file and the debug resource is the workspace root, it adds nothing.
     */
    private void addMarkerAttributes(Map<String, Object> map) throws IOException {
        int rulerLine = getInfo().getLineOfLastMouseButtonActivity();
        PydevFileEditorInput pydevFileEditorInput = (PydevFileEditorInput) getExternalFileEditorInput();
        if (pydevFileEditorInput == null && getResourceForDebugMarkers() instanceof IWorkspaceRoot) {
            return;
        }
        // External files use the absolute path as both path and label; the editor line stays.
        if (pydevFileEditorInput != null) {
            // it's in an external file
            map.put(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID,
                    FileUtils.getFileAbsolutePath(pydevFileEditorInput.getFile()));
            map.put(AbstractExamBreakpoint.LABEL, FileUtils.getFileAbsolutePath(pydevFileEditorInput
                    .getFile()));
            return;
        }
        IEditorInput editorInput = getTextEditor().getEditorInput();
        // The breakpoint points into the generated file of the operation's parent class, resolved
        // by that class's UUID.
        if (editorInput instanceof PythonBodyEditorInput) {
            PythonBodyEditorInput pei = (PythonBodyEditorInput) editorInput;
            OperationTO operation = pei.getElement();
            BrowserElementTO clazz = ModelHelper.getParentOfElement(operation);
            String filename = SourceLocationMapping.resolveFileFromUUID(clazz.getUuid());
            // The marker line is the first body line in the generated file plus the 0-based ruler
            // line. For example, first body line 41 and ruler line 2 give 43, as the lookups compute.
            int lineNumber = PythonBodySourceLocationMapping.getPythonBodyStart(pei.getUuid(), filename) + rulerLine;
            map.put(IMarker.LINE_NUMBER, lineNumber);

            // Keeps the raw 0-based body line next to the mapped line.
            map.put(AbstractExamBreakpoint.PYTHON_BODY_LINE, rulerLine);
            // getMarkersFromCurrentFile and BreakpointFinder match this UUID against the editor's.
            map.put(AbstractExamBreakpoint.PYTHON_BODY_OPERATION, pei.getUuid());
            map.put(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, filename);
            map.put(AbstractExamBreakpoint.LABEL, operation.getName().getDisplayText() + "[line:"
                    + (rulerLine + 1) + ']');
        }
    }

    /**
     * Creates the marker on the workspace root, sets every attribute in one call, wraps the marker
     * in a PyBreakpoint and registers it with the breakpoint manager.
     */
    private void createBreakpoint(final Map<String, Object> attributes) throws CoreException {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                IMarker marker = ResourcesPlugin.getWorkspace().getRoot()
                        .createMarker("org.python.pydev.debug.pyStopBreakpointMarker");
                marker.setAttributes(attributes);
                PyBreakpoint br = new PyBreakpoint();
                br.setMarker(marker);
                IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
                breakpointManager.addBreakpoint(br);
            }
        };
        // Running as an IWorkspaceRunnable batches the marker's resource changes into one
        // workspace operation.
        getResourceForDebugMarkers().getWorkspace().run(runnable, null);
    }

}
