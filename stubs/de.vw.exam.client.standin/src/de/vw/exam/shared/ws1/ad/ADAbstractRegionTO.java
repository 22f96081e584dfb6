// Stand-in for the activity diagram's region: a node holding nodes, entered at its start node.
package de.vw.exam.shared.ws1.ad;

public class ADAbstractRegionTO extends ADNodeTO {
	private ADAbstractStartNodeTO startNode;

	public ADAbstractRegionTO(String localId) {
		super(localId);
	}

	public ADAbstractStartNodeTO getStartNode() {
		return startNode;
	}

	public void setStartNode(ADAbstractStartNodeTO startNode) {
		this.startNode = startNode;
	}
}
