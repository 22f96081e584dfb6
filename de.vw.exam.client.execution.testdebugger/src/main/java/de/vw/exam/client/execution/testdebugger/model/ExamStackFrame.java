package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.execution.testdebugger.sourcelookup.ExamSourceLocator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyThread;

/**
 * Stack frame for the test debugger
 */
public class ExamStackFrame extends PyStackFrame {

	/**
	 * Kept here so getTarget returns the AbstractDebugTarget passed in.
	 */
	private final AbstractDebugTarget target;

	/**
	 * Sets up a new stack frame.
	 * 
	 * @param inThread The thread which holds all stack frames.
	 * @param inId id of the stack frame.
	 * @param name name of the stack frame
	 * @param file the python file associated with the frame
	 * @param line the line number of the current position
	 * @param aTarget The new debug target
	 */
	public ExamStackFrame(PyThread inThread, String inId, String name, IPath file, int line, AbstractDebugTarget aTarget) {
		super(inThread, inId, name, file, line, aTarget);
		this.target = aTarget;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Source display requests get a new ExamSourceLocator on each call; all other adapters go
		// to PyStackFrame.
		if (adapter.equals(ISourceDisplay.class)) {
			return new ExamSourceLocator();
		}

		return super.getAdapter(adapter);
	}

	@Override
	public String getModelIdentifier() {
		// Same identifier as ExamDebugTarget, so frames and target belong to one debug model.
		return "de.vw.exam.client.execution.testdebugger";
	}

	@Override
	public AbstractDebugTarget getTarget() {
		return target;
	}
}
