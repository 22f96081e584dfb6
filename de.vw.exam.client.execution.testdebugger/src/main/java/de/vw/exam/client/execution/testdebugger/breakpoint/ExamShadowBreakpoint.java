/*
 * Immutable file-and-line record whose id comes from the counter PyBreakpoint numbers its
 * breakpoints with.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint;

import org.python.pydev.debug.model.PyBreakpoint;

public class ExamShadowBreakpoint
{
  private final String file;
  private final int line;
  private final int id;

  public ExamShadowBreakpoint(String file, int line)
  {
    this.file = file;
    this.line = line;
    // The lock makes the read and increment one step, so two constructions here cannot take the
    // same id.
    synchronized (PyBreakpoint.lock)
    {
      this.id = PyBreakpoint.nextId++;
    }
  }

  public String getFile()
  {
    return this.file;
  }

  public int getLine()
  {
    return this.line;
  }

  public int getId()
  {
    return this.id;
  }
}
