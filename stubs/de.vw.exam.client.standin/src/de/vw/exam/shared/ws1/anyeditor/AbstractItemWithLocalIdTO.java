// Stand-in for the model's diagram item: identified by a local id within its diagram.
package de.vw.exam.shared.ws1.anyeditor;

public class AbstractItemWithLocalIdTO {
	private final String localId;
	AbstractEditableWithCreateNextLocalIdTO diagram;

	public AbstractItemWithLocalIdTO(String localId) {
		this.localId = localId;
	}

	public String getLocalId() {
		return localId;
	}

	public AbstractEditableWithCreateNextLocalIdTO getDiagram() {
		return diagram;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + localId + "]";
	}
}
