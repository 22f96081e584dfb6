// Stand-in for the model's transfer object of a class (interface) of the model.
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.browser.BrowserElementTO;

public class ClassTO extends BrowserElementTO {
	public ClassTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
