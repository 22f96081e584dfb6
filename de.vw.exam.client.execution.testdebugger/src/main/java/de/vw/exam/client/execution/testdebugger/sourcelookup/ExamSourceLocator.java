/*
 * For a PyStackFrame it tries three targets in order. If the frame's line carries a diagram item,
 * it opens that item's diagram and marks the item. If the frame's function maps to an operation,
 * it opens that operation's Python body editor at the line shifted into the body. Otherwise it
 * opens the plain Python file at the frame's line. Editors are opened without activation, and any
 * failure is logged so that no source is shown instead of an error reaching the caller.
 */
package de.vw.exam.client.execution.testdebugger.sourcelookup;

import de.vw.exam.client.common.editor.input.ExamElementEditorInput;
import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.editor.IDebugEditor;
import de.vw.exam.client.common.ui.locator.DiagramSourceLocationMapping;
import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.common.ui.locator.SourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.model.ExamDebugListener;
import de.vw.exam.client.execution.testdebugger.model.ExamDebugModelPresentation;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;

import java.io.File;

import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

/**
 * Shows the position of a stack frame: the diagram item in its diagram editor, the line in the
 * Python body editor, or else the line in the Python file.
 */
public class ExamSourceLocator implements ISourceDisplay {

	@Override
	public void displaySource(Object element, IWorkbenchPage page, boolean forceSourceLookup) {
		// Any other kind of element is ignored without notice.
		if (!(element instanceof PyStackFrame)) {
			return;
		}
		PyStackFrame frame = (PyStackFrame) element;
		// A new presentation is made on every call; here it only supplies the editor id for each
		// input.
		ExamDebugModelPresentation presentation = new ExamDebugModelPresentation();
		try {
			String file = frame.getPath().toOSString();
			int line = frame.getLineNumber();
			// null passes control on to the Python body case and then to the plain file case.
			AbstractItemWithLocalIdTO item = DiagramSourceLocationMapping.getCurrentPosition(file, frame.getName(), line);
			if (item != null) {
				// The element fetched is the item's diagram, found by that diagram's uuid, so the
				// whole diagram opens and the item is then marked in it.
				IEditorInput input = new ExamElementEditorInput(ExamServerRepo.INSTANCE.srv().debug()
						.getEditableElement(ModelHelper.getUUIDofElement(item.getDiagram()), "")); //$NON-NLS-1$
				IEditorPart editor = page.openEditor(input, presentation.getEditorId(input, frame), false);
				// Editors that are not an IDebugEditor get no marker, and the listener's current
				// editor is then left as it was.
				if (editor instanceof IDebugEditor) {
					((IDebugEditor) editor).setDebugMarker(item);
					ExamDebugListener.getInstance().setCurrentEditor((IDebugEditor) editor);
				}
				return;
			}
			String operation = SourceLocationMapping.getOperationUuid(file, frame.getName());
			if (operation != null) {
				IEditorInput input = new PythonBodyEditorInput((PBOperationCTO) ExamServerRepo.INSTANCE.srv().debug()
						.getEditableElement(operation, "")); //$NON-NLS-1$
				// the body editor shows the body's lines only, its first line being the one after #@body
				selectLine(page.openEditor(input, presentation.getEditorId(input, frame), false),
						line - PythonBodySourceLocationMapping.getPythonBodyStart(operation, file));
				return;
			}
			IEditorInput input = new PydevFileEditorInput(new File(file));
			selectLine(page.openEditor(input, presentation.getEditorId(input, frame), false), line - 1);
		} catch (Exception e) {
			// Covers a failed model or server lookup, an editor that cannot be opened, and a line
			// outside the document, for which getLineInformation throws BadLocationException.
			Log.logger(this).error("Could not show the current debug position. ", e); //$NON-NLS-1$
		}
	}

	/** Selects the 0-based line of a text editor. */
	private static void selectLine(IEditorPart editor, int line) throws Exception {
		// Editors that are not text editors, such as a diagram editor, stay open with nothing
		// selected.
		if (editor instanceof ITextEditor) {
			ITextEditor textEditor = (ITextEditor) editor;
			IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			// The region gives the line's offset and length without its line delimiter, so the
			// line's text is selected and scrolled into view. A negative or too large index throws
			// BadLocationException to the caller.
			IRegion region = document.getLineInformation(line);
			textEditor.selectAndReveal(region.getOffset(), region.getLength());
		}
	}
}
