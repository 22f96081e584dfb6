// Stand-in for the activity diagram's synchronized region.
package de.vw.exam.shared.ws1.ad;

public class ADSynchronizedRegionTO extends ADAbstractRegionTO {
	public ADSynchronizedRegionTO(String localId) {
		super(localId);
	}
}
