// Stand-in for the model's kind of operation implementation.
package de.vw.exam.shared.ws1.basetypes;

public enum ImplementationType {
	SD, AD, PYTHON
}
