// Stand-in for the test runner's run data: state listeners, run state, system configuration.
package de.vw.exam.client.execution.testrunner.testrun.data;

import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TestRunData {
	private static final TestRunData INSTANCE = new TestRunData();
	private final List<TestStateListener> listeners = new CopyOnWriteArrayList<>();
	private volatile String systemConfigurationUUID;
	private volatile int testRunState;

	private TestRunData() {
	}

	public static TestRunData getInstance() {
		return INSTANCE;
	}

	public void addTestStateListener(TestStateListener l) {
		listeners.add(l);
	}

	public void removeTestStateListener(TestStateListener l) {
		listeners.remove(l);
	}

	public void fireTestStateEvent(TestRunEvent e) {
		for (TestStateListener l : listeners) {
			l.testStateChanged(e);
		}
	}

	public String getSystemConfigurationUUID() {
		return systemConfigurationUUID;
	}

	public void setSystemConfigurationUUID(String uuid) {
		systemConfigurationUUID = uuid;
	}

	public void setTestRunState(int state) {
		testRunState = state;
	}
}
