// Stand-in for the system configuration transfer object: groups of interface assignments.
package de.vw.exam.shared.ws1.sysconfig;

import de.vw.exam.shared.ws1.browser.BrowserElementTO;

import java.util.ArrayList;
import java.util.List;

public class SCSystemConfigurationCTO extends BrowserElementTO {
	private final List<SCInterfaceGroupTO> groups = new ArrayList<>();

	public SCSystemConfigurationCTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}

	public List<SCInterfaceGroupTO> getGroups() {
		return groups;
	}
}
