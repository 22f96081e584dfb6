// Stand-in for the Python body editor's transfer object: an operation whose body is Python code.
package de.vw.exam.shared.ws1.pythonbody;

import de.vw.exam.shared.ws1.base.ElementVersionIdTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

public class PBOperationCTO extends ModelElementTO implements OperationTO {
	private final ImplementationType implementationType;
	private boolean versioned;

	public PBOperationCTO(OperationTO op) {
		super(op.getId(), op.getUuid(), null);
		name = op.getName(); // the same instance, so renaming shows here too
		if (op instanceof ModelElementTO m) {
			parent = m.getParent();
		}
		implementationType = op.getImplementationType();
	}

	@Override
	public ImplementationType getImplementationType() {
		return implementationType;
	}

	public void setVersioned(boolean versioned) {
		this.versioned = versioned;
	}

	public ElementVersionIdTO getElementVersionId() {
		return new ElementVersionIdTO(versioned);
	}
}
