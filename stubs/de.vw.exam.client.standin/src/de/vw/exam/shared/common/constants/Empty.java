// Stand-in for the shared constants: empty arrays.
package de.vw.exam.shared.common.constants;

public final class Empty {
	public static final Object[] NO_OBJECT = new Object[0];

	private Empty() {
	}
}
