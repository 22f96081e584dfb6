// Stand-in for the model's operation view: what every kind of operation transfer object offers.
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ImplementationType;

public interface OperationTO {
	String getId();

	String getUuid();

	NameTO getName();

	/** null when the operation is only declared by an interface */
	ImplementationType getImplementationType();
}
