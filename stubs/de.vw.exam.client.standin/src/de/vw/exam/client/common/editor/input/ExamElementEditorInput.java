// Stand-in for the client's editor input of a model element (diagram editors), equal by element id.
package de.vw.exam.client.common.editor.input;

import de.vw.exam.shared.ws1.base.ModelElementTO;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ExamElementEditorInput implements IEditorInput {
	private final ModelElementTO element;

	public ExamElementEditorInput(ModelElementTO element) {
		this.element = element;
	}

	public ModelElementTO getElement() {
		return element;
	}

	public String getElementId() {
		return element.getId();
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

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExamElementEditorInput i && Objects.equals(getElementId(), i.getElementId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getElementId());
	}
}
