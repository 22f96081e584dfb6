/*
 * Gives this breakpoints-view category a fixed icon and label, inheriting its leaf behavior and
 * default colors from the base category.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Category for breakpoints whose condition is disabled or empty.
 */
public class ExamNoConditionBreakpointsCategory extends AbstractExamBreakpointsCategory
{

  @Override
  public ImageDescriptor getImageDescriptor(Object object)
  {
    // Same shared descriptor for every call; the argument is ignored.
    return IMG_PYTHON_BREAKPOINT;
  }

  @Override
  public String getLabel(Object o)
  {
    return LABEL_BREAKPOINT_NO_COND;
  }

}
