/* Stand-in for PyDev's ruler action that edits the condition of the breakpoint at the clicked line. */
package org.python.pydev.debug.ui.actions;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.model.PyBreakpoint;

public class PythonBreakpointPropertiesRulerAction extends AbstractBreakpointRulerAction {

    public PythonBreakpointPropertiesRulerAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        super(editor, rulerInfo);
        setText("Breakpoint Properties...");
    }

    /** Asks for the condition; a blank one disables the condition. */
    @Override
    public void run() {
        // Unlike PyDev, whose action opens the breakpoint's property pages in a properties dialog,
        // this stub edits only the condition through a prompt.
        if (getBreakpointFromLastLineOfActivityInCurrentEditor() instanceof PyBreakpoint b) {
            try {
                InputDialog d = new InputDialog(getTextEditor().getSite().getShell(), "Breakpoint Properties",
                        "Condition (empty for none):", b.getCondition(), null);
                if (d.open() == Window.OK) {
                    b.setCondition(d.getValue());
                    b.setConditionEnabled(!d.getValue().isBlank());
                }
            } catch (DebugException e) {
                DebugPlugin.log(e);
            }
        }
    }
}
