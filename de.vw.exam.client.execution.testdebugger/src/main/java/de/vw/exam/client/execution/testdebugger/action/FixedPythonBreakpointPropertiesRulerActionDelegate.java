/*
 * Ruler delegate for breakpoint properties that supplies
 * FixedPythonBreakpointPropertiesRulerAction, which tries BreakpointFinder on the clicked line
 * before the PyDev lookup.
 */
package de.vw.exam.client.execution.testdebugger.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.PythonBreakpointPropertiesRulerActionDelegate;

public class FixedPythonBreakpointPropertiesRulerActionDelegate extends PythonBreakpointPropertiesRulerActionDelegate {

    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new FixedPythonBreakpointPropertiesRulerAction(editor, rulerInfo);
    }
}
