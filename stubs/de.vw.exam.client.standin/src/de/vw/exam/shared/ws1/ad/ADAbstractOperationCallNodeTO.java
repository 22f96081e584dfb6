// Stand-in for the activity diagram's node that calls an operation.
package de.vw.exam.shared.ws1.ad;

import de.vw.exam.shared.ws1.base.OperationTO;

public class ADAbstractOperationCallNodeTO extends ADNodeTO {
	private final OperationTO operation;

	public ADAbstractOperationCallNodeTO(String localId, OperationTO operation) {
		super(localId);
		this.operation = operation;
	}

	public OperationTO getOperation() {
		return operation;
	}
}
