/* Stand-in for PyDev's add/remove breakpoint ruler action: removes the breakpoints at the clicked line, else adds one. */
package org.python.pydev.debug.ui.actions;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class PyBreakpointRulerAction extends AbstractBreakpointRulerAction {

    protected PyBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
        super(editor, ruler);
        setText("Add/Remove Breakpoint");
    }

    /** Adds a breakpoint at the clicked line. */
    protected abstract void addMarker();

    @Override
    public void update() {
        setText(getMarkersFromCurrentFile(true).isEmpty() ? "Add Breakpoint" : "Remove Breakpoint");
    }

    @Override
    public void run() {
        List<IMarker> markers = getMarkersFromCurrentFile(true);
        if (markers.isEmpty()) {
            // addMarker has no body in this stub, so a subclass must create the breakpoint, unlike
            // PyDev's class, which is concrete and creates it itself.
            addMarker();
            return;
        }
        IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
        for (IMarker m : markers) {
            try {
                IBreakpoint b = manager.getBreakpoint(m);
                if (b != null) {
                    manager.removeBreakpoint(b, true);
                } else {
                    m.delete();
                }
            } catch (CoreException e) {
                DebugPlugin.log(e);
            }
        }
    }
}
