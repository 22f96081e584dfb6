// Stand-in for the activity diagram's edge; creating one adds it to the from-node's out edges.
package de.vw.exam.shared.ws1.ad;

public class ADEdgeTO {
	private final ADNodeTO toNode;

	public ADEdgeTO(ADNodeTO fromNode, ADNodeTO toNode) {
		this.toNode = toNode;
		fromNode.outEdges.add(this);
	}

	public ADNodeTO getToNode() {
		return toNode;
	}
}
