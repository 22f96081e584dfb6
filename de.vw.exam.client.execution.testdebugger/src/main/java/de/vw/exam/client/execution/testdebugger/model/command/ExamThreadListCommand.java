/*
 * Sends pydevd the thread-list request with an empty payload and waits for its reply, because
 * needResponse is true. The reply text is then turned into threads through ExamXMLUtils.
 */
package de.vw.exam.client.execution.testdebugger.model.command;

import de.vw.exam.client.execution.testdebugger.model.ExamXMLUtils;
import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.core.runtime.CoreException;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyThread;
import org.python.pydev.debug.model.remote.AbstractDebuggerCommand;

/**
 * Asks pydevd for the threads of the debugged process (command 102).
 */
public class ExamThreadListCommand extends AbstractDebuggerCommand {

	/**
	 * @param target the debug target whose threads are listed
	 */
	public ExamThreadListCommand(AbstractDebugTarget target) {
		super(target);
	}

	@Override
	protected int getCommandId() {
		return 102;
	}

	@Override
	protected String getPayload() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean needResponse() {
		return true;
	}

	/**
	 * @return the listed threads; none when no (valid) answer came
	 */
	public PyThread[] getThreads() {
		// null means no reply has been stored. Both that case and unreadable XML give an empty
		// array rather than an exception; only the unreadable XML is logged.
		String payload = getResponsePayload();
		if (payload != null) {
			try {
				return ExamXMLUtils.threadsFromXML(target, payload);
			} catch (CoreException e) {
				Log.logger(this).error("Could not read the thread list. ", e); //$NON-NLS-1$
			}
		}
		return new PyThread[0];
	}
}
