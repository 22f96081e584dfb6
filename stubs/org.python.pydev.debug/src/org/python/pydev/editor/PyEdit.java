/* Stand-in for PyDev's Python editor: hands itself to the listeners contributed to org.python.pydev.pydev_pyedit_listener. */
package org.python.pydev.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.python.pydev.debug.core.PydevDebugPlugin;
import org.python.pydev.shared_ui.editor.BaseEditor;
import org.python.pydev.shared_ui.editor.IPyEditListener;
import org.python.pydev.shared_ui.editor.IPyEditListener4;

public class PyEdit extends BaseEditor {

    public static final String EDITOR_ID = "org.python.pydev.editor.PythonEditor";

    public static final String LISTENER_EXTENSION_POINT = "org.python.pydev.pydev_pyedit_listener";

    public PyEdit() {
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(LISTENER_EXTENSION_POINT)) {
            try {
                addPyeditListener((IPyEditListener) e.createExecutableExtension("class"));
            } catch (CoreException ex) {
                PydevDebugPlugin.getDefault().getLog().log(ex.getStatus());
            }
        }
        for (IPyEditListener l : getPyEditListeners()) {
            if (l instanceof IPyEditListener4 l4) {
                l4.onEditorCreated(this);
            }
        }
    }

    @Override
    protected void initializeEditor() {
        super.initializeEditor();
        setEditorContextMenuId("#PyEditContext");
        setRulerContextMenuId("#PyEditRulerContext");
    }
}
