// Stand-in for the model's element kinds (the ones the debugger asks about).
package de.vw.exam.shared.ws1.basetypes;

public enum ElementKind {
	OPERATION, OPERATION_IMPLEMENTATION
}
