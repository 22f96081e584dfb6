/*
 * Creates, removes and finds debugger breakpoints tied to a diagram item identified by its diagram
 * and local id. Creation first resolves the matching Python file and line and builds the marker
 * attributes. Then, inside one workspace runnable, it creates the marker on the workspace root,
 * attaches it to the breakpoint and registers the breakpoint with the Eclipse breakpoint manager.
 * Lookup scans the manager's breakpoints and compares the local id and UUID stored on each marker,
 * using the keys declared in AbstractExamBreakpoint.
 */
package de.vw.exam.client.execution.testdebugger.breakpoint;

import de.vw.exam.client.common.core.debug.IExamBreakpoint;
import de.vw.exam.client.common.core.debug.IExamBreakpointFactory;
import de.vw.exam.client.common.ui.locator.DiagramSourceLocationMapping;
import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.common.ui.locator.SourceLocationMapping;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.ad.ADActivityDiagramCTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.sd.SDSequenceDiagramCTO;
import de.vw.exam.shared.ws1.sd.SDStepTO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.python.pydev.debug.model.PyBreakpoint;

public final class ExamBreakpointFactory implements IExamBreakpointFactory
{

	@Override
	public IExamBreakpoint createExamBreakpoint(AbstractItemWithLocalIdTO location) throws ExamException
	{
		// A null condition leaves the breakpoint unconditional; creation is otherwise the same.
		return createExamBreakpoint(location, null);
	}

	@Override
	public IExamBreakpoint createExamBreakpoint(final AbstractItemWithLocalIdTO location, String condition)
		throws ExamException
	{
		final ExamBreakpoint breakpoint = new ExamBreakpoint();

		try
		{
			final IWorkspaceRoot resource = ResourcesPlugin.getWorkspace().getRoot();
			if (condition != null)
			{
				breakpoint.setCondition(condition);
				breakpoint.setConditionEnabled(true);
			}

			// Attributes are resolved before any marker exists, so an IOException from resolving
			// the Python location reaches the handler below and no marker is created.
			final Map<String, Object> map = getAttributes(location);

			// Running marker creation and registration as one workspace operation batches resource
			// change notifications, so listeners see the marker only once its attributes are set
			// and the breakpoint is registered.
			IWorkspaceRunnable runnable = new IWorkspaceRunnable()
			{
				@Override
				public void run(IProgressMonitor monitor) throws CoreException
				{
					// The marker sits on the workspace root rather than on a Python file; the file
					// path travels in the PY_BREAK_EXTERNAL_PATH_ID attribute.
					IMarker marker = resource
						.createMarker("de.vw.exam.client.execution.testdebugger.examBreakpointMarker"); //$NON-NLS-1$
					marker.setAttributes(map);
					// The marker is attached before registration, so the manager and its listeners
					// get a breakpoint that already carries its attributes.
					breakpoint.setMarker(marker);

					final IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
					breakpointManager.addBreakpoint(breakpoint);
				}
			};

			resource.getWorkspace().run(runnable, null);

			return breakpoint;
		}
		catch (CoreException e)
		{
			// Every failure is logged and rethrown wrapped in ExamException.
			Log.logger(this).error("Could not create breakpoint. " + e.getMessage(), e); //$NON-NLS-1$
			throw new ExamException("Could not create breakpoint. ", e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			Log.logger(this).error("Could not create breakpoint. " //$NON-NLS-1$
				+ "Error resolving the location in the python code. " //$NON-NLS-1$
				+ "Please make sure you have synchronized your code properly. ", e); //$NON-NLS-1$
			throw new ExamException("Could not create breakpoint. " //$NON-NLS-1$
				+ "Error resolving the location in the python code. " //$NON-NLS-1$
				+ "Please make sure you have synchronized your code properly. ", e); //$NON-NLS-1$
		}
		catch (NullPointerException e)
		{
			// Catching NullPointerException here means a null anywhere in the lookup chain reaches
			// callers as an ExamException instead of an unchecked exception.
			Log.logger(this).error("Could not create breakpoint. " //$NON-NLS-1$
				+ "Some Object was not initialized. ", e); //$NON-NLS-1$
			throw new ExamException("Could not create breakpoint. " //$NON-NLS-1$
				+ "Some Object was not initialized. ", e); //$NON-NLS-1$
		}
	}

	/**
	 * @param location
	 *            - the EXAM location where the breakpoint will be set
	 * @return a map with attributes for a breakpoint
	 * @throws IOException
	 */
	private static Map<String, Object> getAttributes(AbstractItemWithLocalIdTO location) throws IOException
	{
		String filename = null;
		int lineNumber = -1;
		AbstractEditableWithCreateNextLocalIdTO diagram = location.getDiagram();
		// For a sequence diagram that implements an operation, the UUID of the diagram's
		// grandparent selects the source file, while the diagram's own UUID and the item's local
		// id pick the line within it.
		if (diagram instanceof SDSequenceDiagramCTO
			&& ((SDSequenceDiagramCTO) diagram).getParentType() == ElementKind.OPERATION_IMPLEMENTATION)
		{
			BrowserElementTO parent = ModelHelper.getParentOfElement(diagram);
			parent = ModelHelper.getParentOfElement(parent);
			String parentUUID = ModelHelper.getUUIDofElement(parent);
			lineNumber =
				DiagramSourceLocationMapping.resolveLineNumber(parentUUID,
					((SDSequenceDiagramCTO) diagram).getUuid(), location.getLocalId());
			filename = SourceLocationMapping.resolveFileFromUUID(parentUUID);
		}
		else
		{
			// Every other diagram resolves its file and line directly from the item.
			lineNumber = DiagramSourceLocationMapping.resolveLineNumber(location);
			filename = DiagramSourceLocationMapping.resolveFileFromExamLocation(location);
		}

		// For example, a diagram named Login and an item with local id 7 give the label Login@7.
		final String label =
			diagram.getName().getDisplayText() + "@" + location.getLocalId(); //$NON-NLS-1$

		String uuid = null;
		// Any diagram that is not a sequence diagram is treated as an activity diagram.
		if (diagram instanceof SDSequenceDiagramCTO)
		{
			uuid = ((SDSequenceDiagramCTO) diagram).getUuid();
		}
		else
		{
			uuid = ((ADActivityDiagramCTO) diagram).getUuid();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(IMarker.MESSAGE, "EXAM breakpoint"); //$NON-NLS-1$
		map.put(IMarker.LINE_NUMBER, lineNumber);
		map.put(IBreakpoint.ENABLED, true);
		map.put(IBreakpoint.ID, "de.exam.debug"); //$NON-NLS-1$
		map.put(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, filename);
		// The diagram UUID and local id are the pair getBreakpoint matches on, and ExamBreakpoint
		// reads them back to build its location.
		map.put(AbstractExamBreakpoint.PARENT_ELEMENT_UUID, uuid);
		map.put("de.vw.exam.client.execution.testdebugger.location", location.getLocalId()); //$NON-NLS-1$
		// The type is chosen from the item class: an SDStepTO gives the SD literal, anything else
		// the AD literal.
		map.put(
			"de.vw.exam.client.execution.testdebugger.breakpointType", //$NON-NLS-1$
			location instanceof SDStepTO ? ImplementationDiagramType.SD.getLiteral() : ImplementationDiagramType.AD
				.getLiteral());

		// Set the label comprised of name and localId.
		map.put(AbstractExamBreakpoint.LABEL, label);

		map.put(AbstractExamBreakpoint.PROJECT_NAME, ProjectHelperExam.getDefaultEXAMProject().getName());

		return map;
	}

	/**
	 * Removes the breakpoint from the breakpoint manager and deletes its marker.
	 */
	@Override
	public void removeExamBreakpoint(IExamBreakpoint breakpoint)
	{
		try
		{
			IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
			// Passing true deletes the marker as well as unregistering the breakpoint.
			breakpointManager.removeBreakpoint((IBreakpoint) breakpoint, true);
		}
		catch (CoreException e)
		{
			// A failure is only logged; the caller gets no signal.
			Log.logger(this).error("Could not remove breakpoint. " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the breakpoint for an {@link AbstractItemWithLocalIdTO}. Result might be <code>null</code>.
	 * 
	 * @param symbol
	 *            - the to find breakpoint
	 * @return the breakpoint for the symbol or <code>null</code>
	 */
	public IExamBreakpoint getBreakpoint(AbstractItemWithLocalIdTO symbol)
	{
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		// Linear scan that returns the first match; breakpoints of other classes are skipped.
		for (IBreakpoint p : breakpointManager.getBreakpoints())
		{
			if (p instanceof ExamBreakpoint)
			{
				IMarker marker = p.getMarker();
				String markerLocalId = marker.getAttribute("de.vw.exam.client.execution.testdebugger.location", ""); //$NON-NLS-1$ //$NON-NLS-2$

				String markerUuid = marker.getAttribute(AbstractExamBreakpoint.PARENT_ELEMENT_UUID, ""); //$NON-NLS-1$

				// The comparison key is localId@uuid, so local id 12 on diagram UUID abc gives
				// 12@abc.
				String markerLocation = markerLocalId + "@" + markerUuid; //$NON-NLS-1$

				// The item's key uses the UUID of its diagram, matching the diagram UUID stored
				// when the breakpoint was created.
				String symUUID = ModelHelper.getUUIDofElement(symbol.getDiagram());
				String symLocation = symbol.getLocalId() + "@" + symUUID; //$NON-NLS-1$

				if (symLocation.equals(markerLocation))
				{
					return (ExamBreakpoint) p;
				}
			}
		}
		// Null is returned when no breakpoint matches, including when the manager holds none.
		return null;
	}
}
