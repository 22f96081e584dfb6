/*
 * Maps a line clicked in a python body editor to an existing breakpoint. determineBreakpoint scans
 * the breakpoints of the PyDev debug model and hands each one to isBreakpointAtClickLocation. That
 * method matches the marker's operation UUID against the editor's UUID. It then compares the
 * marker's stored line with the body start in the generated file plus the clicked line. Any other
 * editor input, a lookup exception or no match gives null.
 */
package de.vw.exam.client.execution.testdebugger.action;

import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.breakpoint.AbstractExamBreakpoint;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.OperationTO;

import java.io.IOException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.ui.IEditorInput;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyDebugModelPresentation;

/**
 * Util class for finding breakpoints in exam project and
 * jython source.
 * 
 */
public class BreakpointFinder {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private BreakpointFinder() {
        /* stub */
    }

    /**
     * Determine last mouse click / breakpoint location from editor input and line in editor.
     * 
     * @param input
     *            input of the editor.
     * @param line
     *            clicked line in the editor
     * @return Current breakpoint. Return null if no breakpoint was found.
     */
    public static IBreakpoint determineBreakpoint(IEditorInput input, int line) {
        // Only python body inputs are searched; any other input falls through to null at the end.
        if (input instanceof PythonBodyEditorInput) {
            try {
                IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(
                        PyDebugModelPresentation.PY_DEBUG_MODEL_ID);
                // The first matching breakpoint wins, so later duplicates at the same line are
                // ignored.
                for (IBreakpoint b : breakpoints) {
                    if (isBreakpointAtClickLocation((PythonBodyEditorInput) input, line, b)) {
                        return b;
                    }
                }
                return null;
            } catch (CoreException e) {
                // After either exception is logged, control falls through to the final null
                // return.
                Log.logger(BreakpointFinder.class).error(
                        "Could not determine current debug position. Please make sure you have synchronized your code properly. "
                                + e.toString(), e, new Object[] { e.getMessage() });
            } catch (IOException e) {
                Log.logger(BreakpointFinder.class).warn("Could not resolve first line of python body in generated code",
                        e);
            }
        }
        return null;
    }

    private static boolean isBreakpointAtClickLocation(PythonBodyEditorInput input, int line, IBreakpoint b)
            throws CoreException, IOException {
        IMarker marker = b.getMarker();
        // Markers without the operation attribute belong to ordinary files and never match here.
        if (marker.getAttribute(AbstractExamBreakpoint.PYTHON_BODY_OPERATION) != null) {
            OperationTO op = input.getElement();
            String uuid = input.getUuid();
            String name = op.getName().getDisplayText();
            if (marker.getAttribute(AbstractExamBreakpoint.PYTHON_BODY_OPERATION).equals(uuid)) {
                line = PythonBodySourceLocationMapping.resolvePythonBodyStart(
                        (String) marker.getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID), name)
                        + line + 1;
                return line == (Integer) marker.getAttribute(IMarker.LINE_NUMBER);
            }
        }
        return false;
    }

}
