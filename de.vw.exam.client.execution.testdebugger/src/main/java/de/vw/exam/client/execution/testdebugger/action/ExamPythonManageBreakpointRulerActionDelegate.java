/*
 * Ruler delegate that supplies ExamPythonBreakpointRulerAction, so ruler clicks list and create
 * breakpoints with python body line mapping.
 */
package de.vw.exam.client.execution.testdebugger.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.ManageBreakpointRulerActionDelegate;

public class ExamPythonManageBreakpointRulerActionDelegate extends ManageBreakpointRulerActionDelegate {

    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new ExamPythonBreakpointRulerAction(editor, rulerInfo);
    }

}
