package de.vw.exam.client.execution.testdebugger.action;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.PythonBreakpointPropertiesRulerAction;

/**
 * Breakpoint properties ruler action that also finds breakpoints in python body editors, whose
 * markers hold generated-file lines.
 */
public class FixedPythonBreakpointPropertiesRulerAction extends PythonBreakpointPropertiesRulerAction {

    /**
     * Creates a ruler line changer action.
     * 
     * @param editor
     * @param rulerInfo
     */
    public FixedPythonBreakpointPropertiesRulerAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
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

        // Null means no python body breakpoint was found, so PyDev's own lookup handles ordinary
        // files.
        if (bp != null) {
            return bp;
        }

        return super.getBreakpointFromLastLineOfActivityInCurrentEditor();
    }
}
