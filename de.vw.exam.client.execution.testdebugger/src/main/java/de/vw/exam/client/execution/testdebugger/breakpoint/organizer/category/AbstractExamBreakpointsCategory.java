/*
 * Shared base for the group nodes in the breakpoints view. Subclasses supply only a label and an
 * image; this class holds the shared label and image constants and answers the remaining workbench
 * adapter queries with defaults: no children, no parent, and null colours and font so the viewer's
 * own defaults apply.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category;

import de.vw.exam.client.execution.testdebugger.IDebugImageConstants;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.constants.Empty;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public abstract class AbstractExamBreakpointsCategory extends PlatformObject implements IWorkbenchAdapter, IWorkbenchAdapter2
{

  public static final String LABEL_BREAKPOINT_COND = "Breakpoints With Condition"; //$NON-NLS-1$
  public static final String LABEL_BREAKPOINT_GROUP_DISABLED = "Disabled Breakpoints"; //$NON-NLS-1$
  public static final String LABEL_BREAKPOINT_GROUP_ENABLED = "Enabled Breakpoints"; //$NON-NLS-1$
  public static final String LABEL_BREAKPOINT_NO_COND = "Breakpoints Without Condition"; //$NON-NLS-1$

  /**
   * The image descriptors are built once, when the class is loaded, and shared by every category
   * instance.
   */
  public static final ImageDescriptor IMG_BREAKPOINT_COND = mk(IDebugImageConstants.PYTHON_BREAKPOINT_COND);
  public static final ImageDescriptor IMG_BREAKPOINT_GROUP_DISABLED = mk(IDebugImageConstants.BREAKPOINT_GROUP_DISABLED);
  public static final ImageDescriptor IMG_BREAKPOINT_GROUP_ENABLED = mk(IDebugImageConstants.BREAKPOINT_GROUP_ENABLED);
  public static final ImageDescriptor IMG_PYTHON_BREAKPOINT = mk(IDebugImageConstants.PYTHON_BREAKPOINT);

  public static final ImageDescriptor IMG_BREAKPOINT_FILE_OBJECT = mk(IDebugImageConstants.BREAKPOINT_FILE_OBJECT);

  /**
   * Pairs the image path with this plugin's id string and resolves it through the project's image
   * helper.
   */
  public static ImageDescriptor mk(final String path)
  {
    return ImageHelper.getImageDescriptor(new ExamImageDescriptor("de.vw.exam.client.execution.testdebugger", path)); //$NON-NLS-1$
  }

  /**
   * An empty array marks every category as a leaf in the adapter tree.
   */
  public Object[] getChildren(final Object o)
  {
    return Empty.NO_OBJECT;
  }

  public Object getParent(final Object o)
  {
    return null;
  }

  public RGB getForeground(final Object element)
  {
    return null;
  }

  public RGB getBackground(final Object element)
  {
    return null;
  }

  public FontData getFont(final Object element)
  {
    return null;
  }

}
