// Stand-in for the sequence diagram's step transfer object.
package de.vw.exam.shared.ws1.sd;

import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

public class SDStepTO extends AbstractItemWithLocalIdTO {
	public SDStepTO(String localId) {
		super(localId);
	}
}
