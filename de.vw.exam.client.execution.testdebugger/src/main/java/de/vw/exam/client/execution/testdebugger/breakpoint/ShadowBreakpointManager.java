package de.vw.exam.client.execution.testdebugger.breakpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists of shadow breakpoints kept per thread id.
 */
public class ShadowBreakpointManager
{
  private final Map<String, List<ExamShadowBreakpoint>> breakpointMap = new HashMap<String, List<ExamShadowBreakpoint>>();

  /**
   * Get the shadow breakpoints for the given thread id.
   * 
   * @param threadId The thread id.
   * @return The shadow breakpoints.
   */
  public List<ExamShadowBreakpoint> getShadowBreakpoints(String threadId)
  {
    // An unknown thread gets a fresh empty list that is not stored, so adding to it leaves the map
    // unchanged.
    List<ExamShadowBreakpoint> result = this.breakpointMap.get(threadId);
    if (result == null)
    {
      result = new ArrayList<ExamShadowBreakpoint>();
    }

    return result;
  }

  /**
   * Remove the shadow breakpoints associated with the given thread id.
   * 
   * @param threadId The thread id.
   * @return The shadow breakpoints that were removed.
   */
  public List<ExamShadowBreakpoint> removeShadowBreakpoints(String threadId)
  {
    List<ExamShadowBreakpoint> result = this.breakpointMap.get(threadId);
    if (result != null)
    {
      // Puts an empty list in place rather than removing the key; the caller receives the old list
      // itself.
      this.breakpointMap.put(threadId, new ArrayList<ExamShadowBreakpoint>());
    }
    else
    {
      result = new ArrayList<ExamShadowBreakpoint>();
    }

    return result;
  }

  /**
   * Add a shadow breakpoint.
   * 
   * @param threadId The thread id.
   * @param breakpt The shadow breakpoint to add.
   */
  public void addShadowBreakpoint(String threadId, ExamShadowBreakpoint breakpt)
  {
    // The first breakpoint for a thread creates and stores its list; later ones are appended,
    // duplicates included.
    List<ExamShadowBreakpoint> shadowBreakpoints = this.breakpointMap.get(threadId);
    if (shadowBreakpoints == null)
    {
      shadowBreakpoints = new ArrayList<ExamShadowBreakpoint>();
      shadowBreakpoints.add(breakpt);
      this.breakpointMap.put(threadId, shadowBreakpoints);
    }
    else
    {
      shadowBreakpoints.add(breakpt);
    }
  }
}
