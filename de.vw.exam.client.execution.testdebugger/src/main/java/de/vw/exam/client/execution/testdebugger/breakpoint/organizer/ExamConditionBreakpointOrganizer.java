/*
 * Sorts breakpoints in the breakpoints view into two groups: PyDev breakpoints with an enabled,
 * non-empty condition, and all other PyDev breakpoints, while any other breakpoint type gets no
 * group.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer;

import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamConditionBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamNoConditionBreakpointsCategory;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.Util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractBreakpointOrganizerDelegate;
import org.python.pydev.debug.model.PyBreakpoint;

public class ExamConditionBreakpointOrganizer extends AbstractBreakpointOrganizerDelegate
{

  /**
   * Null tells the view that the breakpoint has no category under this organizer.
   */
  private static final IAdaptable[] NOT_RECOGNIZED = null;

  @SuppressWarnings("deprecation")
  @Override
  public IAdaptable[] getCategories(IBreakpoint breakpoint)
  {
    try
    {
      if (breakpoint instanceof PyBreakpoint)
      {
        final PyBreakpoint pBreakpoint = (PyBreakpoint)breakpoint;
        // A condition that is switched off counts as none, so a breakpoint with the condition x >
        // 3 but its condition disabled lands in the no-condition group, and a new category object
        // is made on every call.
        if (!pBreakpoint.isConditionEnabled() || Util.isEmpty(pBreakpoint.getCondition()))
        {
          return new IAdaptable[] { new ExamNoConditionBreakpointsCategory() };

        }
        return new IAdaptable[] { new ExamConditionBreakpointsCategory() };
      }
    }
    catch (DebugException e)
    {
      Log.logger(this).error("Breakpoints cannot be grouped by condition.", e, e.getStatus().getMessage());
    }
    return NOT_RECOGNIZED;
  }

}
