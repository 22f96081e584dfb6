/* Stand-in for PyDev's editor listener: told of an editor's save, actions, disposal and new document. */
package org.python.pydev.shared_ui.editor;

import java.util.ListResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

public interface IPyEditListener {

    void onSave(BaseEditor edit, IProgressMonitor monitor);

    void onCreateActions(ListResourceBundle resources, BaseEditor edit, IProgressMonitor monitor);

    void onDispose(BaseEditor edit, IProgressMonitor monitor);

    void onSetDocument(IDocument document, BaseEditor edit, IProgressMonitor monitor);
}
