/* Stand-in for PyDev's base editor: a text editor that calls its IPyEditListeners on set document, actions, save and dispose. */
package org.python.pydev.shared_ui.editor;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class BaseEditor extends TextEditor {

    private final List<IPyEditListener> listeners = new CopyOnWriteArrayList<>();

    private final Map<String, Object> cache = new HashMap<>();

    public void addPyeditListener(IPyEditListener listener) {
        listeners.add(listener);
    }

    /** @return the listeners added so far */
    public List<IPyEditListener> getPyEditListeners() {
        return listeners;
    }

    /** @return this editor's own cache */
    public Map<String, Object> getCache() {
        return cache;
    }

    /** @return the local file of the input, or null */
    public File getEditorFile() {
        return getFile(getEditorInput());
    }

    /** @return the local file behind a workspace file or file: URI input, or null */
    public static File getFile(IEditorInput input) {
        if (input instanceof IFileEditorInput f) {
            IPath location = f.getFile().getLocation();
            return location == null ? null : location.toFile();
        }
        URI uri = input instanceof IURIEditorInput u ? u.getURI() : null;
        return uri != null && "file".equals(uri.getScheme()) ? new File(uri) : null;
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        for (IPyEditListener l : listeners) {
            l.onSetDocument(getDocumentProvider().getDocument(input), this, new NullProgressMonitor());
        }
    }

    @Override
    protected void performSave(boolean overwrite, IProgressMonitor monitor) {
        super.performSave(overwrite, monitor);
        for (IPyEditListener l : listeners) {
            l.onSave(this, monitor);
        }
    }

    @Override
    protected void createActions() {
        super.createActions();
        ListResourceBundle resources = new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[0][];
            }
        };
        for (IPyEditListener l : listeners) {
            l.onCreateActions(resources, this, new NullProgressMonitor());
        }
    }

    @Override
    public void dispose() {
        for (IPyEditListener l : listeners) {
            l.onDispose(this, new NullProgressMonitor());
        }
        super.dispose();
    }
}
