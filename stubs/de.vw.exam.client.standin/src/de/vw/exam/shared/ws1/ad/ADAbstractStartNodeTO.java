// Stand-in for the activity diagram's start node.
package de.vw.exam.shared.ws1.ad;

public class ADAbstractStartNodeTO extends ADNodeTO {
	public ADAbstractStartNodeTO(String localId) {
		super(localId);
	}
}
