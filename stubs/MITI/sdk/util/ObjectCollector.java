/*
 * Stand-in for the host SDK: collects the classifiers of the given element types held, at any
 * depth, by an object.
 */
package MITI.sdk.util;

import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRObject;

import java.util.ArrayList;
import java.util.List;

public class ObjectCollector {
	private final short[] imvElementTypes;
	private final List<MIRClassifier> imvObjects = new ArrayList<MIRClassifier>();

	public ObjectCollector(short[] pElementTypes) {
		imvElementTypes = pElementTypes;
	}

	public void collect(MIRObject pObject) {
		for (MIRObject child : pObject.getContents()) {
			for (short elementType : imvElementTypes) {
				if (child instanceof MIRClassifier && child.isInstanceOf(elementType)) {
					imvObjects.add((MIRClassifier) child);
					break;
				}
			}
			collect(child);
		}
	}

	public List<MIRClassifier> getObjects() {
		return imvObjects;
	}
}
