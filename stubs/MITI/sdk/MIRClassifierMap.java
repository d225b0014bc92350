/*
 * Stand-in for the host SDK: a map from source and control data sets into a destination data set, holding feature maps (element type 76).
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRClassifierMap extends MIRElement {
	private String imvOperation = "";

	public String getOperation() { return imvOperation; }
	public void setOperation(String pOperation) { imvOperation = pOperation == null ? "" : pOperation; }
	public MIRExpression getExpression() { return contents(MIRExpression.class).first(); }
	public MIRTransformation getTransformation() { return getParent() instanceof MIRTransformation ? (MIRTransformation) getParent() : null; }

	/** A map made outside any transformation lives in its classifier. */
	public void addClassifier(MIRClassifier pClassifier) { pClassifier.own(this); }
	public SortedSet<MIRFeatureMap> getFeatureMaps() { return contents(MIRFeatureMap.class); }
	public int getFeatureMapCount() { return getFeatureMaps().size(); }
	public void addFeatureMap(MIRFeatureMap pFeatureMap) { own(pFeatureMap); }
	public SortedSet<MIRClassifier> getSourceClassifiers() { return linked("sourceClassifier"); }
	public int getSourceClassifierCount() { return getSourceClassifiers().size(); }
	public void addSourceClassifier(MIRClassifier pClassifier) { link("sourceClassifier", pClassifier, "sourceOfClassifierMap"); }
	public boolean containsSourceClassifier(MIRClassifier pClassifier) { return getSourceClassifiers().contains(pClassifier); }
	public SortedSet<MIRClassifier> getControlClassifiers() { return linked("controlClassifier"); }
	public void addControlClassifier(MIRClassifier pClassifier) { link("controlClassifier", pClassifier, "controlOfClassifierMap"); }
	public boolean containsControlClassifier(MIRClassifier pClassifier) { return getControlClassifiers().contains(pClassifier); }
	public MIRClassifier getDestinationClassifier() { return linkedFirst("destinationClassifier"); }
	public void addDestinationClassifier(MIRClassifier pClassifier) { linkOne("destinationClassifier", pClassifier, "destinationOfClassifierMap"); }
	public void removeDestinationClassifier() { unlink("destinationClassifier", getDestinationClassifier()); }
}
