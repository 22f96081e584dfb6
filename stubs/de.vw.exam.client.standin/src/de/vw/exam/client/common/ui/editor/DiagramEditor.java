// Stand-in for the client's SD and AD editors: lists the items of the element's diagram, selects the debug position.
package de.vw.exam.client.common.ui.editor;

import de.vw.exam.client.common.editor.input.ExamElementEditorInput;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class DiagramEditor extends EditorPart implements IDebugEditor {
	private java.util.List<AbstractItemWithLocalIdTO> items = new ArrayList<>();
	private List list;
	private AbstractItemWithLocalIdTO debugMarker;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof ExamElementEditorInput in)) {
			throw new PartInitException("Not a model element: " + input);
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ExamServer s = ExamServerRepo.INSTANCE.getSafe();
		AbstractEditableWithCreateNextLocalIdTO d = s == null ? null : s.diagramOf(in.getElement());
		if (d != null) {
			items = d.getItems();
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		list = new List(parent, SWT.SINGLE | SWT.V_SCROLL);
		for (AbstractItemWithLocalIdTO item : items) {
			list.add(item.getLocalId() + "  " + item.getClass().getSimpleName());
		}
		setDebugMarker(debugMarker);
	}

	@Override
	public void setDebugMarker(AbstractItemWithLocalIdTO item) {
		debugMarker = item;
		if (list == null || list.isDisposed()) {
			return;
		}
		list.deselectAll();
		for (int i = 0; item != null && i < items.size(); i++) {
			AbstractItemWithLocalIdTO it = items.get(i);
			if (it == item || it.getLocalId().equals(item.getLocalId()) && ExamServer.same(it.getDiagram(), item.getDiagram())) {
				list.setSelection(i);
				break;
			}
		}
	}

	public AbstractItemWithLocalIdTO getDebugMarker() {
		return debugMarker;
	}

	@Override
	public void setFocus() {
		list.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
