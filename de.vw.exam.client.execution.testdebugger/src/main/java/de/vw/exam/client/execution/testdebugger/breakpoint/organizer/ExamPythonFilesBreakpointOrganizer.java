/*
 * Groups Python breakpoints by the file they sit in. Each call first scans every breakpoint the
 * platform's breakpoint manager holds and adds a category for each file path not yet seen, then
 * returns the category whose file equals the given breakpoint's path. Categories are kept in a
 * field across calls, so a file keeps returning the same category object.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer;

import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamPythonFilesCategory;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractBreakpointOrganizerDelegate;
import org.python.pydev.debug.model.PyBreakpoint;

public class ExamPythonFilesBreakpointOrganizer extends AbstractBreakpointOrganizerDelegate
{

  private static final IAdaptable[] NOT_RECOGNIZED = null;
  /**
   * Categories are reused by file equality, so the view sees one group object per file rather than
   * one per breakpoint.
   */
  private final List<ExamPythonFilesCategory> categories = new ArrayList<ExamPythonFilesCategory>();

  @Override
  public IAdaptable[] getCategories(IBreakpoint breakpoint)
  {
    try
    {
      for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints())
      {
        final String path = (String)b.getMarker().getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID);
        if (path == null)
        {
          // Not a Python breakpoint, e.g. a Java one: no file to group by
          continue;
        }
        final File pythonFile = new File(path);

        if (findCategory(pythonFile) == null)
        {
          // First breakpoint in this file: create its category
          final ExamPythonFilesCategory newCategory = new ExamPythonFilesCategory(pythonFile);
          categories.add(newCategory);
        }
      }

      final String path = (String)breakpoint.getMarker().getAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID);
      if (path == null)
      {
        return NOT_RECOGNIZED;
      }
      final File pythonFile = new File(path);

      final ExamPythonFilesCategory bpCategory = findCategory(pythonFile);
      return new IAdaptable[] { bpCategory };
    }
    catch (CoreException e)
    {
      Log.logger(this).error("Breakpoints cannot be grouped by file.", e, e.getStatus().getMessage());
    }
    return NOT_RECOGNIZED;
  }

  private ExamPythonFilesCategory findCategory(File file)
  {
    for (ExamPythonFilesCategory o : categories)
    {
      // File.equals compares the abstract pathnames, so two spellings of one file, such as a
      // relative and an absolute path, form separate categories.
      if (o.getFile().equals(file))
      {
        return o;
      }
    }
    return null;
  }

}
