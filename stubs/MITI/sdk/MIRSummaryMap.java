/*
 * Stand-in for the host SDK: a summary of the lineage into a feature: its sources, data control features and operation.
 */
package MITI.sdk;

import java.util.Iterator;

public class MIRSummaryMap extends MIRElement {
	private String imvOperation = "";

	public String getOperation() { return imvOperation; }
	public void setOperation(String pOperation) { imvOperation = pOperation == null ? "" : pOperation; }
	public void addDestinationFeature(MIRFeature pFeature) { linkOne("destinationFeature", pFeature, "destinationOfSummaryMap"); }
	public void addSourceFeature(MIRFeature pFeature) { link("sourceFeature", pFeature, "sourceOfSummaryMap"); }
	public Iterator<MIRFeature> getSourceFeatureIterator() { return this.<MIRFeature>linked("sourceFeature").iterator(); }
	public void addDataControlFeature(MIRFeature pFeature) { link("dataControlFeature", pFeature, "dataControlOfSummaryMap"); }
	public Iterator<MIRFeature> getDataControlFeatureIterator() { return this.<MIRFeature>linked("dataControlFeature").iterator(); }
}
