// Stand-in for the sequence diagram's transfer object of a called operation of an interface class.
package de.vw.exam.shared.ws1.sd;

import de.vw.exam.shared.ws1.base.ClassTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

public class SDOperationTO extends ModelElementTO implements OperationTO {
	private final ClassTO clazz;
	private ImplementationType implementationType;

	public SDOperationTO(String id, String uuid, String name, ClassTO clazz) {
		super(id, uuid, name);
		this.clazz = clazz;
	}

	public ClassTO getClazz() {
		return clazz;
	}

	@Override
	public ImplementationType getImplementationType() {
		return implementationType;
	}

	public void setImplementationType(ImplementationType implementationType) {
		this.implementationType = implementationType;
	}
}
