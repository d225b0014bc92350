/*
 * Stand-in for the host SDK: a data type derived from a concrete type (element type 5).
 */
package MITI.sdk;

public class MIRDerivedType extends MIRConcreteType {
	public MIRDerivedType() {
	}

	public MIRDerivedType(MIRDerivedType pOther) {
		setFrom(pOther);
	}

	public void addDerivedFromConcreteType(MIRConcreteType pType) { linkOne("derivedFrom", pType, "derivedType"); }
	public MIRConcreteType getDerivedFromConcreteType() { return linkedFirst("derivedFrom"); }
}
