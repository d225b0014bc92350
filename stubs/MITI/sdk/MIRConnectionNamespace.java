/*
 * Stand-in for the host SDK: a package of a store connection that holds data sets.
 */
package MITI.sdk;

public class MIRConnectionNamespace extends MIRDataPackage {
	public MIRClassifier getClassifier(String pName) { return content(MIRClassifier.class, pName); }
	public void addClassifier(MIRClassifier pClassifier) { own(pClassifier); }
}
