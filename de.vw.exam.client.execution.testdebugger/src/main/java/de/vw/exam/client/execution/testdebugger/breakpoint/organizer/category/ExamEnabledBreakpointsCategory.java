/*
 * Group node for enabled breakpoints; the enabled-state organizer builds a fresh one for every
 * breakpoint reporting isEnabled true.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category;

import org.eclipse.jface.resource.ImageDescriptor;

public class ExamEnabledBreakpointsCategory extends AbstractExamBreakpointsCategory
{
  @Override
  public ImageDescriptor getImageDescriptor(Object object)
  {
    return IMG_BREAKPOINT_GROUP_ENABLED;
  }

  @Override
  public String getLabel(Object o)
  {
    return LABEL_BREAKPOINT_GROUP_ENABLED;
  }

}
