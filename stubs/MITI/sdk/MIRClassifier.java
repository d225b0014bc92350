/*
 * Stand-in for the host SDK: a data set holding features, with the classifier maps that read or write it (element type 75).
 */
package MITI.sdk;

import java.util.Iterator;
import java.util.SortedSet;

public class MIRClassifier extends MIRNamespaceElement {
	public SortedSet<MIRFeature> getFeatures() { return contents(MIRFeature.class); }
	public Iterator<MIRFeature> getFeatureIterator() { return getFeatures().iterator(); }
	public int getFeatureCount() { return getFeatures().size(); }
	public MIRFeature getFeature(String pName) { return content(MIRFeature.class, pName); }
	public void addFeature(MIRFeature pFeature) { own(pFeature); }

	public void addFeatureUniqueName(MIRFeature pFeature) {
		addFeatureUniqueName(pFeature, "");
	}

	public void addFeatureUniqueName(MIRFeature pFeature, char pSeparator) {
		addFeatureUniqueName(pFeature, String.valueOf(pSeparator));
	}

	/** A feature already here stays as it is; otherwise a taken name gets a counter before it is added. */
	private void addFeatureUniqueName(MIRFeature pFeature, String pSeparator) {
		if (pFeature.getParent() == this) {
			return;
		}
		String name = pFeature.getName();
		for (int counter = 1; getFeature(pFeature.getName()) != null; counter++) {
			pFeature.setName(name + pSeparator + counter);
		}
		addFeature(pFeature);
	}

	/** The package holding this classifier, or null. */
	public MIRDataPackage getNamespace() { return getParent() instanceof MIRDataPackage ? (MIRDataPackage) getParent() : null; }
	public MIRClassifierMap getDestinationOfClassifierMap() { return linkedFirst("destinationOfClassifierMap"); }
	public SortedSet<MIRClassifierMap> getSourceOfClassifierMaps() { return linked("sourceOfClassifierMap"); }
}
