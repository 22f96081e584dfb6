// Stand-in for the test runner's state event.
package de.vw.exam.client.execution.testrunner.api.testrun;

public class TestRunEvent {
	public final int type;

	public TestRunEvent(int type) {
		this.type = type;
	}
}
