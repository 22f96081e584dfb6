/* Stand-in for PyDev's debug model presentation: labels, icons and editors of Python debug elements. */
package org.python.pydev.debug.model;

import java.io.File;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

public class PyDebugModelPresentation extends LabelProvider implements IDebugModelPresentation {

    public static final String PY_DEBUG_MODEL_ID = "org.python.pydev.debug";

    @Override
    public void setAttribute(String attribute, Object value) {
    }

    /**
     * Only breakpoints get an image in this stub, chosen by the enabled marker attribute alone,
     * and every other element gets null. PyDev's presentation also returns images for other debug
     * elements, such as threads and stack frames.
     */
    @Override
    public Image getImage(Object element) {
        if (element instanceof PyBreakpoint) {
            return DebugUITools.getImage(((PyBreakpoint) element).getMarker().getAttribute("org.eclipse.debug.core.enabled",
                    false) ? IDebugUIConstants.IMG_OBJS_BREAKPOINT : IDebugUIConstants.IMG_OBJS_BREAKPOINT_DISABLED);
        }
        return null;
    }

    /** Labels Python breakpoints; other elements keep the debug view's default label. */
    @Override
    public String getText(Object element) {
        if (element instanceof PyBreakpoint) {
            PyBreakpoint b = (PyBreakpoint) element;
            return new File(b.getFile()).getName() + " [line: " + b.getLine() + "]";
        }
        return null;
    }

    @Override
    public void computeDetail(IValue value, IValueDetailListener listener) {
        String detail;
        try {
            detail = value.getValueString();
        } catch (DebugException e) {
            detail = e.getMessage();
        }
        listener.detailComputed(value, detail);
    }

    @Override
    public IEditorInput getEditorInput(Object element) {
        if (element instanceof PyBreakpoint) {
            return new PydevFileEditorInput(new File(((PyBreakpoint) element).getFile()));
        }
        return null;
    }

    @Override
    public String getEditorId(IEditorInput input, Object element) {
        return "org.python.pydev.editor.PythonEditor";
    }
}
