// Stand-in for the system configuration's group of interfaces.
package de.vw.exam.shared.ws1.sysconfig;

import java.util.ArrayList;
import java.util.List;

public class SCInterfaceGroupTO {
	private final List<SCInterfaceTO> interfaces = new ArrayList<>();

	public List<SCInterfaceTO> getInterfaces() {
		return interfaces;
	}
}
