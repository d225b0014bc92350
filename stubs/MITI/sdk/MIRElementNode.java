/*
 * Stand-in for the host SDK: a name in an expression (a data set, a column, a file path), made of name parts (element type 107).
 */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

public class MIRElementNode extends MIRExpressionNode {
	private short imvDestinationElementType = 24;

	public short getDestinationElementType() { return imvDestinationElementType; }
	public void setDestinationElementType(short pElementType) { imvDestinationElementType = pElementType; }
	public void addElementNamePart(MIRElementNamePart pPart) { own(pPart); }
	public List<MIRElementNamePart> getElementNamePartByPosition() { return new ArrayList<MIRElementNamePart>(contents(MIRElementNamePart.class)); }
}
