// Stand-in for the client's view of a breakpoint on a diagram item.
package de.vw.exam.client.common.core.debug;

import de.vw.exam.shared.ws1.types.DiagramLocationTO;

public interface IExamBreakpoint {
	DiagramLocationTO getExamLocation();
}
