/*
 * Stand-in for the host SDK: a data set of a store connection (element type 254).
 */
package MITI.sdk;

public class MIRConnectionDataSet extends MIRClassifier {
	public MIRConnectionDataPackage getConnectionDataPackage() {
		return getParent() instanceof MIRConnectionDataPackage ? (MIRConnectionDataPackage) getParent() : null;
	}
}
