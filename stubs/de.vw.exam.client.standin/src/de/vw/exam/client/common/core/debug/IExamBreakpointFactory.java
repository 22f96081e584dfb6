// Stand-in for the client's factory of breakpoints on diagram items.
package de.vw.exam.client.common.core.debug;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

public interface IExamBreakpointFactory {
	IExamBreakpoint createExamBreakpoint(AbstractItemWithLocalIdTO location) throws ExamException;

	IExamBreakpoint createExamBreakpoint(AbstractItemWithLocalIdTO location, String condition) throws ExamException;

	void removeExamBreakpoint(IExamBreakpoint breakpoint);
}
