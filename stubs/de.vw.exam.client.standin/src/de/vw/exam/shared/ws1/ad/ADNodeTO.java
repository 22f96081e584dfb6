// Stand-in for the activity diagram's node: outgoing edges and the enclosing region.
package de.vw.exam.shared.ws1.ad;

import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

import java.util.ArrayList;
import java.util.List;

public class ADNodeTO extends AbstractItemWithLocalIdTO {
	final List<ADEdgeTO> outEdges = new ArrayList<>();
	private ADAbstractRegionTO region;

	public ADNodeTO(String localId) {
		super(localId);
	}

	public List<ADEdgeTO> getOutEdges() {
		return outEdges;
	}

	public ADAbstractRegionTO getRegion() {
		return region;
	}

	public void setRegion(ADAbstractRegionTO region) {
		this.region = region;
	}
}
