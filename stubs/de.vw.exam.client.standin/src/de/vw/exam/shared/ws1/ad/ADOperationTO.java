// Stand-in for the activity diagram's transfer object of a called operation of an interface class.
package de.vw.exam.shared.ws1.ad;

import de.vw.exam.shared.ws1.base.ClassTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

public class ADOperationTO extends ModelElementTO implements OperationTO {
	private final ClassTO clazz;
	private ImplementationType implementationType;

	public ADOperationTO(String id, String uuid, String name, ClassTO clazz) {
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
