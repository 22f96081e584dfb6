/*
 * Ruler delegate that supplies ExamEnableDisableBreakpointRulerAction, so enabling or disabling
 * first looks up python body breakpoints through BreakpointFinder.
 */
package de.vw.exam.client.execution.testdebugger.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.EnableDisableBreakpointRulerActionDelegate;

public class ExamEnableDisableBreakpointRulerActionDelegate extends EnableDisableBreakpointRulerActionDelegate {

    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new ExamEnableDisableBreakpointRulerAction(editor, rulerInfo);
    }
}
