/*
 * Builds a PyDev breakpoint whose label comes from a model element found through the parent UUID
 * stored on its marker or, failing that, from the marker's label attribute. The attribute key
 * constants are shared with the breakpoint factory, which writes them into the marker when it
 * creates a breakpoint. A found element is cached in parentElement, so later label requests skip
 * the lookup.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint;

import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.shared.ws1.base.ModelElementTO;

import org.eclipse.core.resources.IMarker;
import org.python.pydev.debug.model.PyBreakpoint;

public abstract class AbstractExamBreakpoint extends PyBreakpoint
{
	public static final String PARENT_ELEMENT_UUID = "de.vw.exam.client.execution.testdebugger.parentElementUuid"; //$NON-NLS-1$

	public static final String LABEL = "de.vw.exam.client.execution.testdebugger.breakpointLabel"; //$NON-NLS-1$

	public static final String PROJECT_NAME = "de.vw.exam.client.execution.testdebugger.breakpointExamLocationProject"; //$NON-NLS-1$

	public static final String PYTHON_BODY_OPERATION = "de.vw.exam.client.execution.testdebugger.pythonBodyOperation"; //$NON-NLS-1$

	public static final String PYTHON_BODY_LINE = "de.vw.exam.client.execution.testdebugger.pythonBodyLine"; //$NON-NLS-1$

	protected ModelElementTO parentElement = null;

	private ModelElementTO getParentElement()
	{
		if (parentElement == null)
		{

			IMarker marker = getMarker();
			String uuid = marker.getAttribute(PARENT_ELEMENT_UUID, ""); //$NON-NLS-1$
			// With no stored UUID or a null result from getSafe, null is returned without caching,
			// so a later call tries the lookup again.
			if (uuid.isEmpty() || ExamServerRepo.INSTANCE.getSafe() == null)
			{
				return null;
			}
			else
			{
				parentElement = ModelHelper.getElementByUUID(uuid);
			}
		}
		return parentElement;
	}

	/**
	 * @return the label of the breakpoint, taken from the parent element or from the marker
	 */
	public String getLabel()
	{
		ModelElementTO element = getParentElement();
		StringBuilder result = new StringBuilder();
		if (element != null)
		{
			result.append(element.getName().getDisplayText());
		}
		else
		{
			result.append(getMarker().getAttribute(LABEL, "<null>")); //$NON-NLS-1$
		}
		return result.toString();
	}

	@Override
	public String getModelIdentifier()
	{
		return "de.vw.exam.client.execution.testdebugger"; //$NON-NLS-1$
	}
}
