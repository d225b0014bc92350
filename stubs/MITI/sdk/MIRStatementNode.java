/*
 * Stand-in for the host SDK: the node of one statement; it may reference the node of an earlier statement.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRStatementNode extends MIRExpressionNode {
	public SortedSet<MIRExpressionNode> getReferencedExpressionNodes() { return linked("referencedExpressionNode"); }
	public int getReferencedExpressionNodeCount() { return getReferencedExpressionNodes().size(); }
	public void addReferencedExpressionNode(MIRExpressionNode pNode) { link("referencedExpressionNode", pNode, "referencingStatementNode"); }
}
