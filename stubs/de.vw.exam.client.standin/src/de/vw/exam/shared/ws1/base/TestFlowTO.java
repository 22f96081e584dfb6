// Stand-in for the model's transfer object of a test flow (test sequence or activity).
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.browser.BrowserElementTO;

public class TestFlowTO extends BrowserElementTO {
	public TestFlowTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
