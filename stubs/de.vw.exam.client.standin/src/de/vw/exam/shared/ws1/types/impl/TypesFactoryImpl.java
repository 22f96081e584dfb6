// Stand-in for the model's factory of location objects.
package de.vw.exam.shared.ws1.types.impl;

import de.vw.exam.shared.ws1.types.DiagramLocationTO;

public class TypesFactoryImpl {
	public static final TypesFactoryImpl eINSTANCE = new TypesFactoryImpl();

	public DiagramLocationTO createDiagramLocationTO() {
		return new DiagramLocationTO();
	}
}
