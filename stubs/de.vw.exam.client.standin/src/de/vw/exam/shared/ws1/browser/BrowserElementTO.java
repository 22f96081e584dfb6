// Stand-in for the model browser's element transfer object.
package de.vw.exam.shared.ws1.browser;

import de.vw.exam.shared.ws1.base.ModelElementTO;

public class BrowserElementTO extends ModelElementTO {
	public BrowserElementTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
