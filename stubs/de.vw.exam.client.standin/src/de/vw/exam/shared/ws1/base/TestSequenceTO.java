// Stand-in for the model's transfer object of a test sequence.
package de.vw.exam.shared.ws1.base;

public class TestSequenceTO extends TestFlowTO {
	public TestSequenceTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
