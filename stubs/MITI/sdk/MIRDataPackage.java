/*
 * Stand-in for the host SDK: a package holding namespace elements.
 */
package MITI.sdk;

import java.util.Iterator;

public class MIRDataPackage extends MIRNamespaceElement {
	public void addNamespaceElement(MIRNamespaceElement pElement) { own(pElement); }
	public Iterator<MIRNamespaceElement> getNamespaceElementIterator() { return contents(MIRNamespaceElement.class).iterator(); }
}
