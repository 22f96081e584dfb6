/*
 * Listens to one PyDev editor and, after every save, asks each registered ExamBreakpoint whose
 * file is the edited file to recompute its own line number. The breakpoints come from the
 * platform's global breakpoint manager, and this class keeps no state about them. Only onSave does
 * anything; the other listener callbacks are empty.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint;

import java.io.File;
import java.util.ListResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.IDocument;
import org.python.pydev.editor.PyEdit;
import org.python.pydev.shared_ui.editor.BaseEditor;
import org.python.pydev.shared_ui.editor.IPyEditListener;

/**
 * Keeps the diagram breakpoints of one Python editor's file in step with it: each save moves them to the lines their
 * diagram items now have in that file.
 */
public class ExamPyEditBreakpointSync implements IPyEditListener
{

  private final PyEdit edit;

  /**
   * Creates the sync of one editor.
   * 
   * @param edit
   *          the editor whose saves update the breakpoints of its file
   */
  public ExamPyEditBreakpointSync(PyEdit edit)
  {
    this.edit = edit;
  }

  /**
   * Called when the document is saved: every registered ExamBreakpoint in the editor's file updates its line number.
   */
  public void onSave(BaseEditor baseEditor, IProgressMonitor monitor)
  {
    File file = edit.getEditorFile();
    // Inputs without a local file hold no diagram breakpoints.
    if (file == null) return;
    // Scans every breakpoint the workspace holds, from any debug model, so the instanceof test is
    // what limits the work to diagram breakpoints.
    for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints())
    {
      if (b instanceof ExamBreakpoint)
      {
        ExamBreakpoint bp = (ExamBreakpoint)b;
        // File.equals compares path names, not the files they resolve to, so a breakpoint matches
        // only if its stored path is spelled like the editor's path. A breakpoint with no file
        // never matches.
        if (bp.getFile() != null && file.equals(new File(bp.getFile())))
        {
          // This listener passes no position; each breakpoint works out its new line by itself,
          // once per matching breakpoint and save.
          bp.updateLineNumber();
        }
      }
    }
  }

  /**
   * Called when the new document is set.
   */
  public void onSetDocument(IDocument document, BaseEditor baseEditor, IProgressMonitor monitor)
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
  public void onDispose(BaseEditor baseEditor, IProgressMonitor monitor)
  {
    // Do nothing.
  }
}
