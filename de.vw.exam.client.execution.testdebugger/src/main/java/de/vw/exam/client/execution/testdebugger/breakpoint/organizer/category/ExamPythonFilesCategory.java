/*
 * Group node for one Python file, shown by its absolute path with the file-object image; the files
 * organizer matches breakpoints to it through getFile.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;

public class ExamPythonFilesCategory extends AbstractExamBreakpointsCategory
{

  private final File file;

  public ExamPythonFilesCategory(File file)
  {
    this.file = file;
  }

  public File getFile()
  {
    return this.file;
  }

  @Override
  public ImageDescriptor getImageDescriptor(Object object)
  {
    return IMG_BREAKPOINT_FILE_OBJECT;
  }

  @Override
  public String getLabel(Object o)
  {
    return this.file.getAbsolutePath();
  }

}
