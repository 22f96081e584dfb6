/*
 * Groups breakpoints under the workspace project whose name is stored in the breakpoint marker's
 * project-name attribute, returning the project itself as the category, or null when the
 * breakpoint is null.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer;

import de.vw.exam.client.execution.testdebugger.breakpoint.AbstractExamBreakpoint;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractBreakpointOrganizerDelegate;

public class ExamProjectBreakpointOrganizer extends AbstractBreakpointOrganizerDelegate
{

  @Override
  public IAdaptable[] getCategories(IBreakpoint breakpoint)
  {
    if (breakpoint == null)
    {
      return null;
    }
    String name = null;
    try
    {
      Object n = breakpoint.getMarker().getAttribute(AbstractExamBreakpoint.PROJECT_NAME);
      // Without the attribute the breakpoint is left ungrouped.
      if (n == null)
      {
        return null;
      }
      name = n.toString();
    }
    catch (CoreException e)
    {
      final String msg = "Project deleted or does not exist. Breakpoints cannot be grouped by project.";
      Log.logger(this).error(msg, e, e.getStatus().getMessage());
    }
    // A stored name that matches no project yields null here, leaving the breakpoint outside every
    // project group.
    final IProject project = ProjectHelper.getProjectNamed(name);
    if (project == null)
    {
      return null;
    }
    return new IAdaptable[] { project };
  }

}
