/* Stand-in for PyDev's editor input of a Python file outside the workspace. */
package org.python.pydev.shared_ui.editor_input;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class PydevFileEditorInput extends FileStoreEditorInput {

    private final File file;

    public PydevFileEditorInput(File file) {
        super(EFS.getLocalFileSystem().fromLocalFile(file));
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
