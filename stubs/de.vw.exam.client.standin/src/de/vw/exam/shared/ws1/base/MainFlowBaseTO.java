// Stand-in for the model's main flow transfer object: a test flow implemented by an SD or an AD.
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;

public class MainFlowBaseTO extends TestFlowTO {
	private ImplementationDiagramType implementationDiagramType;

	public MainFlowBaseTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}

	public ImplementationDiagramType getImplementationDiagramType() {
		return implementationDiagramType;
	}

	public void setImplementationDiagramType(ImplementationDiagramType type) {
		this.implementationDiagramType = type;
	}
}
