package de.vw.exam.client.execution.testdebugger.breakpoint;

import de.vw.exam.client.common.core.debug.IExamBreakpoint;
import de.vw.exam.client.common.ui.locator.DiagramSourceLocationMapping;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.types.DiagramLocationTO;
import de.vw.exam.shared.ws1.types.impl.TypesFactoryImpl;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * A breakpoint in EXAM. A breakpoint knows about the location (uuid+localId) that it represents. A breakpoint knows its matching line in the PyDev module.
 */
public class ExamBreakpoint extends AbstractExamBreakpoint implements IExamBreakpoint
{

	/**
	 * Read from the marker on first use and kept afterwards.
	 */
	private String localId = null;

	@Override
	public DiagramLocationTO getExamLocation()
	{
		IMarker marker = getMarker();
		if (localId == null)
		{
			localId = marker.getAttribute("de.vw.exam.client.execution.testdebugger.location", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// An empty local id means the breakpoint has no diagram location.
		if (localId.isEmpty()) return null;

		// A marker without a type attribute is treated as a sequence-diagram location.
		String type =
			marker.getAttribute("de.vw.exam.client.execution.testdebugger.breakpointType", //$NON-NLS-1$
				ImplementationDiagramType.SD.getLiteral());
		String uuid = marker.getAttribute(AbstractExamBreakpoint.PARENT_ELEMENT_UUID, ""); //$NON-NLS-1$

		DiagramLocationTO location = TypesFactoryImpl.eINSTANCE.createDiagramLocationTO();
		location.setUuid(uuid);
		location.setLocalId(localId);
		location.setType(ImplementationDiagramType.get(type));

		return location;
	}

	/**
	 * Update the line number of this breakpoint from the current mapping between diagram location and source code.
	 */
	public void updateLineNumber()
	{
		// The line is re-resolved from the file returned by getFile and the marker's uuid and
		// local id. If resolving throws, the stored line stays as it was.
		IMarker m = getMarker();
		if (m != null)
		{
			try
			{
				String uuid = m.getAttribute(AbstractExamBreakpoint.PARENT_ELEMENT_UUID, ""); //$NON-NLS-1$
				String local = m.getAttribute("de.vw.exam.client.execution.testdebugger.location", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String filename = getFile();
				File f = new File(filename);

				final int line = DiagramSourceLocationMapping.resolveLineNumber(f, uuid, local);

				// A result of zero or less is not applied, and an equal value is not rewritten, so
				// the marker changes only when the line really moved.
				if (line > 0 && m.getAttribute(IMarker.LINE_NUMBER, -1) != line)
				{
					m.setAttribute(IMarker.LINE_NUMBER, line);
				}
			}
			catch (IOException | CoreException e)
			{
				// the line number stays unchanged
			}
		}
	}

	@Override
	public String getLabel()
	{
		// Example: base label "Init" with a location gives "Init@(uuid: …, localId: …, type: …)".
		// Without a location, only the base label remains.
		StringBuilder result = new StringBuilder();
		result.append(super.getLabel());
		DiagramLocationTO examLocation = getExamLocation();
		if (examLocation != null)
		{
			result.append("@");
			result.append("(");

			result.append("uuid: ");
			result.append(examLocation.getUuid());

			result.append(", localId: ");
			result.append(examLocation.getLocalId());

			result.append(", type: ");
			result.append(examLocation.getType());

			result.append(")");
		}
		return result.toString();
	}
}
