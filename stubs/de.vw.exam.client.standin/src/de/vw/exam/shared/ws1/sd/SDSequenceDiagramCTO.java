// Stand-in for the sequence diagram transfer object; parentType tells the kind of its owner.
package de.vw.exam.shared.ws1.sd;

import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class SDSequenceDiagramCTO extends AbstractEditableWithCreateNextLocalIdTO {
	private ElementKind parentType;

	public SDSequenceDiagramCTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}

	public ElementKind getParentType() {
		return parentType;
	}

	public void setParentType(ElementKind parentType) {
		this.parentType = parentType;
	}
}
