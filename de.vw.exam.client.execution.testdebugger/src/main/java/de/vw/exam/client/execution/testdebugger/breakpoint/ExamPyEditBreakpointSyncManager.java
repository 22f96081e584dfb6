package de.vw.exam.client.execution.testdebugger.breakpoint;

import java.util.ListResourceBundle;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.python.pydev.editor.PyEdit;
import org.python.pydev.shared_ui.editor.BaseEditor;
import org.python.pydev.shared_ui.editor.IPyEditListener;
import org.python.pydev.shared_ui.editor.IPyEditListener4;

/**
 * Listener that attaches one ExamPyEditBreakpointSync to each PyEdit; every other callback does
 * nothing.
 */
public class ExamPyEditBreakpointSyncManager implements IPyEditListener, IPyEditListener4
{

  /**
   * Called when the editor is created.
   */
  @SuppressWarnings("unchecked")
  public void onEditorCreated(BaseEditor base)
  {
    // The cast assumes this listener is only registered on PyEdit instances; any other BaseEditor
    // throws ClassCastException.
    PyEdit edit = (PyEdit)base;

    Map<String, Object> cache = edit.getCache();
    String key = ExamPyEditBreakpointSyncManager.class.getSimpleName() + "." + ExamPyEditBreakpointSync.class.getSimpleName();
    ExamPyEditBreakpointSync syncImpl = (ExamPyEditBreakpointSync)cache.get(key);
    // Checking the editor cache first keeps a repeated creation callback from adding a second sync
    // listener to the same editor.
    if (syncImpl == null)
    {
      syncImpl = new ExamPyEditBreakpointSync(edit);
      edit.addPyeditListener(syncImpl);
      cache.put(key, syncImpl);
    }
  }

  /**
   * Called when the new document is set.
   */
  public void onSetDocument(IDocument document, BaseEditor edit, IProgressMonitor monitor)
  {
    // Do nothing.
  }

  /**
   * Called when the document is saved.
   */
  public void onSave(BaseEditor edit, IProgressMonitor monitor)
  {
    // Do nothing.
  }

  /**
   * Called to create editor actions.
   */
  public void onCreateActions(ListResourceBundle resources, BaseEditor baseEditor, IProgressMonitor monitor)
  {
    // Do nothing.
  }

  /**
   * Called when the editor is disposed.
   */
  public void onDispose(BaseEditor editor, IProgressMonitor monitor)
  {
    // Do nothing.
  }
}
