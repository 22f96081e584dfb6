// Stand-in for the activity diagram's end node.
package de.vw.exam.shared.ws1.ad;

public class ADEndNodeTO extends ADNodeTO {
	public ADEndNodeTO(String localId) {
		super(localId);
	}
}
