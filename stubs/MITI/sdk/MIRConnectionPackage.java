/*
 * Stand-in for the host SDK: a package (schema) of a store connection.
 */
package MITI.sdk;

public class MIRConnectionPackage extends MIRConnectionDataPackage {
	public MIRConnectionPackage() {
	}

	public MIRConnectionPackage(MIRConnectionPackage pOther) {
		setFrom(pOther);
	}

	/** The store connection holding this package, through any enclosing packages. */
	public MIRStoreConnection getStoreConnection() {
		MIRObject parent = getParent();
		while (parent != null && !(parent instanceof MIRStoreConnection)) {
			parent = parent.getParent();
		}
		return (MIRStoreConnection) parent;
	}
}
