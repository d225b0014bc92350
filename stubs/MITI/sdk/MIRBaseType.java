/*
 * Stand-in for the host SDK: a base data type (element type 4).
 */
package MITI.sdk;

public class MIRBaseType extends MIRConcreteType {
	public MIRBaseType() {
	}

	public MIRBaseType(MIRBaseType pOther) {
		setFrom(pOther);
	}
}
