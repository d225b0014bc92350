/*
 * Stand-in for the host SDK: a column of a data set: position, type and the maps that read or write it (element type 77).
 */
package MITI.sdk;

import java.util.Iterator;
import java.util.SortedSet;

public class MIRFeature extends MIRElement {
	private short imvPosition;

	public void setFrom(MIRObject pOther) {
		super.setFrom(pOther);
		if (pOther instanceof MIRFeature) {
			imvPosition = ((MIRFeature) pOther).imvPosition;
		}
	}

	public short getPosition() { return imvPosition; }
	public void setPosition(short pPosition) { imvPosition = pPosition; }
	public MIRClassifier getClassifier() { return getParent() instanceof MIRClassifier ? (MIRClassifier) getParent() : null; }
	public MIRType getType() { return linkedFirst("type"); }
	public void addType(MIRType pType) { linkOne("type", pType, "typedFeature"); }
	public SortedSet<MIRFeatureMap> getSourceOfFeatureMaps() { return linked("sourceOfFeatureMap"); }
	public MIRFeatureMap getDestinationOfFeatureMap() { return linkedFirst("destinationOfFeatureMap"); }
	public int getDestinationOfSummaryMapCount() { return linked("destinationOfSummaryMap").size(); }
	public Iterator<MIRSummaryMap> getDestinationOfSummaryMapIterator() { return this.<MIRSummaryMap>linked("destinationOfSummaryMap").iterator(); }
}
