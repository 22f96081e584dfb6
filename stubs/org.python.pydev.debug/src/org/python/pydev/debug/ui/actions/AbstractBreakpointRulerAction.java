/* Stand-in for PyDev's base of the ruler breakpoint actions: finds the editor's file and its Python breakpoints at the clicked line. */
package org.python.pydev.debug.ui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyDebugModelPresentation;
import org.python.pydev.shared_ui.editor.BaseEditor;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

public abstract class AbstractBreakpointRulerAction extends Action implements IUpdate {

    private final ITextEditor editor;

    private final IVerticalRulerInfo info;

    protected AbstractBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo info) {
        this.editor = editor;
        this.info = info;
    }

    public ITextEditor getTextEditor() {
        return editor;
    }

    /** @return the ruler; its last clicked line is 0-based */
    public IVerticalRulerInfo getInfo() {
        return info;
    }

    public IDocument getDocument() {
        return editor.getDocumentProvider().getDocument(editor.getEditorInput());
    }

    /** @return the input as a PydevFileEditorInput when it is backed by a local file, else null */
    public PydevFileEditorInput getExternalFileEditorInput() {
        IEditorInput input = editor.getEditorInput();
        if (input instanceof PydevFileEditorInput p) {
            return p;
        }
        File file = BaseEditor.getFile(input);
        return file == null ? null : new PydevFileEditorInput(file);
    }

    public IResource getResourceForDebugMarkers() {
        IEditorInput input = editor.getEditorInput();
        if (input instanceof IFileEditorInput f) {
            return f.getFile();
        }
        IResource r = input.getAdapter(IResource.class);
        return r != null ? r : ResourcesPlugin.getWorkspace().getRoot();
    }

    /** @return the markers of the Python breakpoints in this editor's file, only those at the clicked line if asked */
    protected List<IMarker> getMarkersFromCurrentFile(boolean onlyIncludeLastLineActivity) {
        List<IMarker> result = new ArrayList<>();
        PydevFileEditorInput input = getExternalFileEditorInput();
        if (input == null) {
            return result;
        }
        int line = info.getLineOfLastMouseButtonActivity() + 1;
        for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(
                PyDebugModelPresentation.PY_DEBUG_MODEL_ID)) {
            IMarker m = b.getMarker();
            String path = m.getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, null);
            if (b instanceof PyBreakpoint && path != null && new File(path).equals(input.getFile())
                    && (!onlyIncludeLastLineActivity || m.getAttribute(IMarker.LINE_NUMBER, -1) == line)) {
                result.add(m);
            }
        }
        return result;
    }

    /** @return the breakpoint of the first marker at the clicked line, or null */
    protected IBreakpoint getBreakpointFromLastLineOfActivityInCurrentEditor() {
        List<IMarker> markers = getMarkersFromCurrentFile(true);
        return markers.isEmpty() ? null : DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(markers.get(0));
    }

    /** Enabled when there is a breakpoint at the clicked line. */
    @Override
    public void update() {
        setEnabled(getBreakpointFromLastLineOfActivityInCurrentEditor() != null);
    }
}
