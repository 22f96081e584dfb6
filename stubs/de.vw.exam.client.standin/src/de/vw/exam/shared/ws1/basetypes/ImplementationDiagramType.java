// Stand-in for the model's kind of implementing diagram: sequence (SD) or activity (AD) diagram.
package de.vw.exam.shared.ws1.basetypes;

public enum ImplementationDiagramType {
	SD, AD;

	public String getLiteral() {
		return name();
	}

	/** null for an unknown literal */
	public static ImplementationDiagramType get(String literal) {
		for (ImplementationDiagramType t : values()) {
			if (t.name().equals(literal)) {
				return t;
			}
		}
		return null;
	}
}
