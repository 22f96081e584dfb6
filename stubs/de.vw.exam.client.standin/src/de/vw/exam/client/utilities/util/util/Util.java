// Stand-in for the client's string utilities.
package de.vw.exam.client.utilities.util.util;

public final class Util {
	private Util() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
