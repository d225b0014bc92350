/*
 * Stand-in for the host SDK: a call transformation that embeds transformations (element type 320).
 */
package MITI.sdk;

public class MIREmbeddedCallTransformation extends MIRCallTransformation {
	public void addTransformation(MIRTransformation pTransformation) { own(pTransformation); }
}
