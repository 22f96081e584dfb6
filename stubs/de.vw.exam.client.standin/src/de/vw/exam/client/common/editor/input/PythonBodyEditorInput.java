// Stand-in for the client's editor input of an operation's Python body, equal by operation uuid.
package de.vw.exam.client.common.editor.input;

import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.ws1.base.ElementVersionIdTO;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;

import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PythonBodyEditorInput implements IEditorInput {
	private final PBOperationCTO element;

	public PythonBodyEditorInput(PBOperationCTO element) {
		this.element = element;
	}

	public PBOperationCTO getElement() {
		return element;
	}

	public String getUuid() {
		return element.getUuid();
	}

	public ElementVersionIdTO getElementVersionId() {
		return element.getElementVersionId();
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return element.getName().getDisplayText();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	/** As a resource, the input is the generated module that holds the body. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		BrowserElementTO clazz = ModelHelper.getParentOfElement(element);
		return adapter == IResource.class && clazz != null
			? adapter.cast(ProjectHelperExam.getDefaultEXAMProject().getFile("gen/" + clazz.getUuid() + ".py")) : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PythonBodyEditorInput i && Objects.equals(getUuid(), i.getUuid());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getUuid());
	}
}
