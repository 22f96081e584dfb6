// Stand-in for the system configuration's transfer object of an implementation class.
package de.vw.exam.shared.ws1.sysconfig;

import de.vw.exam.shared.ws1.base.ImplementationClassTO;

public class SCImplementationClassTO extends ImplementationClassTO {
	public SCImplementationClassTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
