package de.vw.exam.client.execution.testdebugger.action;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.EnableDisableBreakpointRulerAction;

/**
 * Enable/disable ruler action that also finds breakpoints in python body editors. Their markers
 * hold generated-file lines, not editor lines.
 */
public class ExamEnableDisableBreakpointRulerAction extends EnableDisableBreakpointRulerAction {

    /**
     * Creates a ruler line changer action.
     * 
     * @param editor
     * @param rulerInfo
     */
    public ExamEnableDisableBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        super(editor, rulerInfo);
    }

    /**
     * Determine current breakpoint.
     * 
     * @return Current breakpoint. Return null if no breakpoint was found.
     */
    protected IBreakpoint getBreakpointFromLastLineOfActivityInCurrentEditor() {

        IBreakpoint bp = BreakpointFinder.determineBreakpoint(getTextEditor().getEditorInput(), getInfo()
                .getLineOfLastMouseButtonActivity());

        // Null means the click was not on a python body breakpoint, so PyDev's own lookup is tried
        // next.
        if (bp != null) {
            return bp;
        }

        return super.getBreakpointFromLastLineOfActivityInCurrentEditor();
    }
}
