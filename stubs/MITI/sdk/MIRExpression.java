/*
 * Stand-in for the host SDK: the parsed tree of a map's operation: one statement node per statement (element type 112).
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRExpression extends MIRObject {
	public MIRClassifierMap getClassifierMap() { return getParent() instanceof MIRClassifierMap ? (MIRClassifierMap) getParent() : null; }

	/** Attaches the tree to the map whose operation it is. */
	public void addToMap(MIRElement pMap) { pMap.own(this); }
	public SortedSet<MIRStatementNode> getStatementNodes() { return contents(MIRStatementNode.class); }
	public int getStatementNodeCount() { return getStatementNodes().size(); }
	public void addStatementNode(MIRStatementNode pNode) { own(pNode); }
}
