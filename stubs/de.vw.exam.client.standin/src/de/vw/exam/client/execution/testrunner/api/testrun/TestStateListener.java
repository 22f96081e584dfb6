// Stand-in for the test runner's state listener.
package de.vw.exam.client.execution.testrunner.api.testrun;

public interface TestStateListener {
	void testStateChanged(TestRunEvent e);
}
