/*
 * Stand-in for the host SDK: a connection of a model to a store, holding connection packages.
 */
package MITI.sdk;

import java.util.Iterator;

public class MIRStoreConnection extends MIRElement {
	private byte imvStoreType;
	private String imvSystemType = "";

	public MIRStoreConnection() {
	}

	public MIRStoreConnection(MIRStoreConnection pOther) {
		setFrom(pOther);
	}

	public void setFrom(MIRObject pOther) {
		super.setFrom(pOther);
		if (pOther instanceof MIRStoreConnection) {
			imvStoreType = ((MIRStoreConnection) pOther).imvStoreType;
			imvSystemType = ((MIRStoreConnection) pOther).imvSystemType;
		}
	}

	public void setStoreType(byte pStoreType) { imvStoreType = pStoreType; }
	public void setSystemType(String pSystemType) { imvSystemType = pSystemType; }
	public MIRModel getModel() { return getParent() instanceof MIRModel ? (MIRModel) getParent() : null; }
	public void addConnectionPackage(MIRConnectionPackage pPackage) { own(pPackage); }
	public MIRConnectionPackage getConnectionPackage(String pName) { return content(MIRConnectionPackage.class, pName); }
	public Iterator<MIRConnectionPackage> getConnectionPackageIterator() { return contents(MIRConnectionPackage.class).iterator(); }
	public MIRModel getSourceOfMappingModel() { return linkedFirst("sourceOfMappingModel"); }
	public void addSourceOfMappingModel(MIRModel pModel) { linkOne("sourceOfMappingModel", pModel, "sourceStoreConnection"); }
	public MIRModel getDestinationOfMappingModel() { return linkedFirst("destinationOfMappingModel"); }
	public void addDestinationOfMappingModel(MIRModel pModel) { linkOne("destinationOfMappingModel", pModel, "destinationStoreConnection"); }
}
