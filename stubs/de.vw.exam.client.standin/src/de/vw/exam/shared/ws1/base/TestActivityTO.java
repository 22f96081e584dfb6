// Stand-in for the model's transfer object of a test activity.
package de.vw.exam.shared.ws1.base;

public class TestActivityTO extends TestFlowTO {
	public TestActivityTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
