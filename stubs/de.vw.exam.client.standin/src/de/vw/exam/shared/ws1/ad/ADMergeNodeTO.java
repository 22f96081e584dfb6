// Stand-in for the activity diagram's merge node.
package de.vw.exam.shared.ws1.ad;

public class ADMergeNodeTO extends ADNodeTO {
	public ADMergeNodeTO(String localId) {
		super(localId);
	}
}
