/*
 * Stand-in for the host SDK: a call in an expression: its name parts and its argument nodes by position.
 */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

public class MIROperationNode extends MIRExpressionNode {
	public void addElementNamePart(MIRElementNamePart pPart) { own(pPart); }
	public List<MIRElementNamePart> getElementNamePartByPosition() { return new ArrayList<MIRElementNamePart>(contents(MIRElementNamePart.class)); }
}
