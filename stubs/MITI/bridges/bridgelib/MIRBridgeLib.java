/*
 * Stand-in for the host SDK: the bridge library's helpers for names, positions and file
 * connections.
 */
package MITI.bridges.bridgelib;

import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionNamespace;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;

public class MIRBridgeLib {
	/** The physical name, or the name when none is set. */
	public static String getPhysicalName(MIRObject pObject) {
		return pObject.getPhysicalName().isEmpty() ? pObject.getName() : pObject.getPhysicalName();
	}

	public static MIRFeature getFeatureByPosition(MIRClassifier pClassifier, int pPosition) {
		for (MIRFeature feature : pClassifier.getFeatures()) {
			if (feature.getPosition() == pPosition) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * Splits the path at its last "/" or "\": the folder names a FILE store connection of the model,
	 * found or made, whose one package is returned; the file name goes into pFileName.
	 */
	public static MIRConnectionNamespace getConnectionNamespace(MIRModel pModel, String pPath, StringBuilder pFileName) {
		int split = Math.max(pPath.lastIndexOf('/'), pPath.lastIndexOf('\\'));
		String folder = split < 0 ? "" : pPath.substring(0, split);
		pFileName.replace(0, pFileName.length(), pPath.substring(split + 1));
		MIRStoreConnection connection = pModel.getStoreConnection(folder);
		if (connection == null) {
			connection = new MIRStoreConnection();
			connection.setName(folder);
			connection.setStoreType((byte) 2);
			connection.setSystemType("FILE");
			pModel.addStoreConnection(connection);
		}
		MIRConnectionPackage folderPackage = connection.getConnectionPackage("");
		if (folderPackage == null) {
			folderPackage = new MIRConnectionPackage();
			connection.addConnectionPackage(folderPackage);
		}
		return folderPackage;
	}

	/** The store connection holding the namespace. */
	public static MIRStoreConnection getStoreConnection(MIRConnectionNamespace pNamespace) {
		return pNamespace instanceof MIRConnectionPackage ? ((MIRConnectionPackage) pNamespace).getStoreConnection() : null;
	}
}
