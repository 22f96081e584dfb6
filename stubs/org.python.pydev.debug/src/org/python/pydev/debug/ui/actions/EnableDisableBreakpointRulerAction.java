/* Stand-in for PyDev's ruler action that enables or disables the breakpoint at the clicked line. */
package org.python.pydev.debug.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class EnableDisableBreakpointRulerAction extends AbstractBreakpointRulerAction {

    public EnableDisableBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        super(editor, rulerInfo);
        setText("Enable/Disable Breakpoint");
    }

    @Override
    public void update() {
        IBreakpoint b = getBreakpointFromLastLineOfActivityInCurrentEditor();
        setEnabled(b != null);
        try {
            setText(b != null && b.isEnabled() ? "Disable Breakpoint" : "Enable Breakpoint");
        } catch (CoreException e) {
            DebugPlugin.log(e);
        }
    }

    @Override
    public void run() {
        IBreakpoint b = getBreakpointFromLastLineOfActivityInCurrentEditor();
        try {
            if (b != null) {
                b.setEnabled(!b.isEnabled());
            }
        } catch (CoreException e) {
            DebugPlugin.log(e);
        }
    }
}
