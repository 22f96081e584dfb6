// Stand-in for the test runner's API: access to the run data.
package de.vw.exam.client.execution.testrunner.api;

import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

public final class Testrunner {
	private Testrunner() {
	}

	public static TestRunData getTestrunData() {
		return TestRunData.getInstance();
	}
}
