/*
 * Stand-in for the host SDK: a node of a parsed expression, with its text as written and its child nodes in order.
 */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class MIRExpressionNode extends MIRObject {
	private String imvOriginalText = "";

	public String getOriginalText() { return imvOriginalText; }
	public void setOriginalText(String pText) { imvOriginalText = pText; }
	public void addExpressionNode(MIRExpressionNode pNode) { own(pNode); }
	public List<MIRExpressionNode> getExpressionNodeByPosition() { return new ArrayList<MIRExpressionNode>(contents(MIRExpressionNode.class)); }
	public int getExpressionNodeCount() { return contents(MIRExpressionNode.class).size(); }
}
