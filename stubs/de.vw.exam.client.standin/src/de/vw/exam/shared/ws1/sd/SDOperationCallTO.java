// Stand-in for the sequence diagram's call of an operation.
package de.vw.exam.shared.ws1.sd;

import de.vw.exam.shared.ws1.base.OperationTO;

public class SDOperationCallTO extends SDCallTO {
	private final OperationTO operation;

	public SDOperationCallTO(OperationTO operation) {
		this.operation = operation;
	}

	public OperationTO getOperation() {
		return operation;
	}
}
