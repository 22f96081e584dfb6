// Stand-in for the activity diagram's sub-activity region.
package de.vw.exam.shared.ws1.ad;

public class ADSubActivityRegionTO extends ADAbstractRegionTO {
	public ADSubActivityRegionTO(String localId) {
		super(localId);
	}
}
