// Stand-in for the sequence diagram's step that makes a call.
package de.vw.exam.shared.ws1.sd;

public class SDCallStepTO extends SDStepTO {
	private final SDCallTO call;

	public SDCallStepTO(String localId, SDCallTO call) {
		super(localId);
		this.call = call;
	}

	public SDCallTO getCall() {
		return call;
	}
}
