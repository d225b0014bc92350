/*
 * Stand-in for the host SDK: one part of a dotted name in an element node.
 */
package MITI.sdk;

public class MIRElementNamePart extends MIRObject {
	private boolean imvQuoted;
	private short imvSourceElementType;

	public MIRElementNamePart(String pName, boolean pQuoted, short pSourceElementType) {
		setName(pName);
		imvQuoted = pQuoted;
		imvSourceElementType = pSourceElementType;
	}

	public boolean getQuoted() { return imvQuoted; }
	public short getSourceElementType() { return imvSourceElementType; }

	public String toString() {
		return getName();
	}
}
