/*
 * Stand-in for the host SDK: a map from source and control features into a destination feature (element type 78).
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRFeatureMap extends MIRElement {
	private String imvOperation = "";

	public String getOperation() { return imvOperation; }
	public void setOperation(String pOperation) { imvOperation = pOperation == null ? "" : pOperation; }
	public MIRClassifierMap getClassifierMap() { return getParent() instanceof MIRClassifierMap ? (MIRClassifierMap) getParent() : null; }
	public void removeClassifierMap() { detach(); }
	public MIRExpression getExpression() { return contents(MIRExpression.class).first(); }
	public MIRFeature getDestinationFeature() { return linkedFirst("destinationFeature"); }
	public void addDestinationFeature(MIRFeature pFeature) { linkOne("destinationFeature", pFeature, "destinationOfFeatureMap"); }
	public SortedSet<MIRFeature> getSourceFeatures() { return linked("sourceFeature"); }
	public void addSourceFeature(MIRFeature pFeature) { link("sourceFeature", pFeature, "sourceOfFeatureMap"); }
	public boolean containsSourceFeature(MIRFeature pFeature) { return getSourceFeatures().contains(pFeature); }
	public SortedSet<MIRFeature> getControlFeatures() { return linked("controlFeature"); }
	public void addControlFeature(MIRFeature pFeature) { link("controlFeature", pFeature, "controlOfFeatureMap"); }
}
