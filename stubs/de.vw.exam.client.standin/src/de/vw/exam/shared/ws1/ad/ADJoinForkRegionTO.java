// Stand-in for the activity diagram's fork/join region.
package de.vw.exam.shared.ws1.ad;

public class ADJoinForkRegionTO extends ADAbstractRegionTO {
	public ADJoinForkRegionTO(String localId) {
		super(localId);
	}
}
