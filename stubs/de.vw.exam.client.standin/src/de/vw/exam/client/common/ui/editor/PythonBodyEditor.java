// Stand-in for the client's Python body editor: shows an operation's body lines from the generated module (read-only).
package de.vw.exam.client.common.ui.editor;

import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.common.ui.locator.SourceLocationMapping;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class PythonBodyEditor extends TextEditor {
	public PythonBodyEditor() {
		setDocumentProvider(new BodyDocumentProvider());
	}

	/** The lines between "#@body <uuid>" and the next "#@end" in the module of the operation's class. */
	static String body(PBOperationCTO op) throws IOException {
		String file = SourceLocationMapping.resolveFileFromElement(op.getParent());
		int start = PythonBodySourceLocationMapping.getPythonBodyStart(op.getUuid(), file) - 1;
		if (start < 0) {
			throw new IOException("No Python body of " + op.getUuid() + " in " + file);
		}
		List<String> lines = Files.readAllLines(Paths.get(file));
		int end = start;
		while (end < lines.size() && !lines.get(end).trim().startsWith("#@end")) {
			end++;
		}
		return String.join("\n", lines.subList(start, end));
	}

	private static class BodyDocumentProvider extends AbstractDocumentProvider {
		@Override
		protected IDocument createDocument(Object element) throws CoreException {
			try {
				if (element instanceof PythonBodyEditorInput in) {
					return new Document(body(in.getElement()));
				}
				throw new IOException("Not a Python body: " + element);
			} catch (IOException e) {
				throw new CoreException(Status.error("Could not read the Python body", e));
			}
		}

		@Override
		protected IAnnotationModel createAnnotationModel(Object element) {
			return new AnnotationModel();
		}

		@Override
		protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) {
		}

		@Override
		protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
			return null;
		}
	}
}
