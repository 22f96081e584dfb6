// Stand-in for the model's element kind constants.
package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

public final class ElementKindUtil {
	public static final ElementKind ELEMENT_OPERATION = ElementKind.OPERATION;

	private ElementKindUtil() {
	}
}
