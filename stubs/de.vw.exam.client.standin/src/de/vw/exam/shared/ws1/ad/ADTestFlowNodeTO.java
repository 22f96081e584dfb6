// Stand-in for the activity diagram's node that runs a test flow.
package de.vw.exam.shared.ws1.ad;

import de.vw.exam.shared.ws1.base.TestFlowTO;

public class ADTestFlowNodeTO extends ADNodeTO {
	private final TestFlowTO testFlow;

	public ADTestFlowNodeTO(String localId, TestFlowTO testFlow) {
		super(localId);
		this.testFlow = testFlow;
	}

	public TestFlowTO getTestFlow() {
		return testFlow;
	}
}
