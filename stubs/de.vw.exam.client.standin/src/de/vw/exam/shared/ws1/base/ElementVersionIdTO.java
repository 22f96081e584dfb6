// Stand-in for the model's version id transfer object: whether an element is a stored version.
package de.vw.exam.shared.ws1.base;

public class ElementVersionIdTO {
	private final boolean versioned;

	public ElementVersionIdTO(boolean versioned) {
		this.versioned = versioned;
	}

	public boolean isVersioned() {
		return versioned;
	}
}
