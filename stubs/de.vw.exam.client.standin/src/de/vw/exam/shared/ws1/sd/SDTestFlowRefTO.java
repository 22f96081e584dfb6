// Stand-in for the sequence diagram's call of a test flow.
package de.vw.exam.shared.ws1.sd;

import de.vw.exam.shared.ws1.base.TestFlowTO;

public class SDTestFlowRefTO extends SDCallTO {
	private final TestFlowTO testFlow;

	public SDTestFlowRefTO(TestFlowTO testFlow) {
		this.testFlow = testFlow;
	}

	public TestFlowTO getTestFlow() {
		return testFlow;
	}
}
