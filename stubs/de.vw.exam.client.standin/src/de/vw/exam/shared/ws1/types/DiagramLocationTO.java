// Stand-in for the model's diagram location: item local id in the diagram with the given uuid.
package de.vw.exam.shared.ws1.types;

import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;

public class DiagramLocationTO {
	private String uuid;
	private String localId;
	private ImplementationDiagramType type;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public ImplementationDiagramType getType() {
		return type;
	}

	public void setType(ImplementationDiagramType type) {
		this.type = type;
	}
}
