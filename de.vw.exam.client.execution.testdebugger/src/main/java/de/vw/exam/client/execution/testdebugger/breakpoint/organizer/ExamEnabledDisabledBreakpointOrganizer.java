/*
 * Splits breakpoints into an enabled and a disabled group by asking each breakpoint for its
 * enabled state, making one new category object per call.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer;

import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamDisabledBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamEnabledBreakpointsCategory;
import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractBreakpointOrganizerDelegate;

public class ExamEnabledDisabledBreakpointOrganizer extends AbstractBreakpointOrganizerDelegate
{

  private static final IAdaptable[] NOT_RECOGNIZED = null;

  @Override
  public IAdaptable[] getCategories(IBreakpoint breakpoint)
  {
    try
    {
      // isEnabled throws when the breakpoint's marker cannot be read; then the error is logged and
      // null is returned, leaving the breakpoint ungrouped.
      if (breakpoint.isEnabled())
      {
        return new IAdaptable[] { new ExamEnabledBreakpointsCategory() };
      }
      else
      {
        return new IAdaptable[] { new ExamDisabledBreakpointsCategory() };
      }
    }
    catch (CoreException e)
    {
      Log.logger(this).error("Breakpoints cannot be grouped by status.", e, e.getStatus().getMessage());
    }
    return NOT_RECOGNIZED;
  }
}
