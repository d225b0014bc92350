/*
 * Stand-in for the host SDK: an operator in an expression with its left and right operands.
 */
package MITI.sdk;

public class MIROperatorNode extends MIRExpressionNode {
	public MIRExpressionNode getLeftExpressionNode() { return linkedFirst("left"); }
	public MIRExpressionNode getRightExpressionNode() { return linkedFirst("right"); }

	public void addLeftExpressionNode(MIRExpressionNode pNode) {
		addExpressionNode(pNode);
		linkOne("left", pNode, "leftOf");
	}

	public void addRightExpressionNode(MIRExpressionNode pNode) {
		addExpressionNode(pNode);
		linkOne("right", pNode, "rightOf");
	}
}
