// Stand-in for the activity diagram transfer object.
package de.vw.exam.shared.ws1.ad;

import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;

public class ADActivityDiagramCTO extends AbstractEditableWithCreateNextLocalIdTO {
	public ADActivityDiagramCTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
