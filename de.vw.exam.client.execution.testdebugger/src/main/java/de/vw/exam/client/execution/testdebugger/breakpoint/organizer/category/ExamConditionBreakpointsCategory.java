/*
 * Group node for breakpoints that have an active condition, labelled and drawn with the shared
 * condition text and image.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category;

import org.eclipse.jface.resource.ImageDescriptor;

public class ExamConditionBreakpointsCategory extends AbstractExamBreakpointsCategory
{
  @Override
  public ImageDescriptor getImageDescriptor(Object object)
  {
    return IMG_BREAKPOINT_COND;
  }

  @Override
  public String getLabel(Object o)
  {
    return LABEL_BREAKPOINT_COND;
  }

}
