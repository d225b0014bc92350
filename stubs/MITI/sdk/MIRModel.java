/*
 * Stand-in for the host SDK: a model: types, store connections, parameter definitions, and the content holding it.
 */
package MITI.sdk;

import java.util.Iterator;

public class MIRModel extends MIRElement {
	public MIRContent getContent() { return linkedFirst("content"); }
	public MIRMetadataOrigin getMetadataOrigin() { return contents(MIRMetadataOrigin.class).first(); }
	public void addMetadataOrigin(MIRMetadataOrigin pOrigin) { own(pOrigin); }
	public Iterator<MIRType> getTypeIterator() { return contents(MIRType.class).iterator(); }
	public void addType(MIRType pType) { own(pType); }
	public Iterator<MIRStoreConnection> getStoreConnectionIterator() { return contents(MIRStoreConnection.class).iterator(); }
	public void addStoreConnection(MIRStoreConnection pConnection) { own(pConnection); }
	public MIRStoreConnection getStoreConnection(String pName) { return content(MIRStoreConnection.class, pName); }
}
