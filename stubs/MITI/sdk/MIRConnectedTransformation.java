/*
 * Stand-in for the host SDK: a transformation connected to store data sets, in a model or in an embedded call.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRConnectedTransformation extends MIRTransformation {
	private boolean imvPositionBasedQuery;

	public MIRDiModel getDiModel() { return getParent() instanceof MIRDiModel ? (MIRDiModel) getParent() : null; }

	public MIREmbeddedCallTransformation getEmbeddedCallTransformation() {
		return getParent() instanceof MIREmbeddedCallTransformation ? (MIREmbeddedCallTransformation) getParent() : null;
	}

	public boolean getPositionBasedQuery() { return imvPositionBasedQuery; }
	public void setPositionBasedQuery(boolean pPositionBased) { imvPositionBasedQuery = pPositionBased; }
	public SortedSet<MIRConnectionDataSet> getConnectionDataSets() { return linked("connectionDataSet"); }
	public void addConnectionDataSet(MIRConnectionDataSet pDataSet) { link("connectionDataSet", pDataSet, "connectedTransformation"); }
	public MIRDelimitedFileDescriptor getFlatFileDescriptor() { return contents(MIRDelimitedFileDescriptor.class).first(); }
	public void addFlatFileDescriptor(MIRDelimitedFileDescriptor pDescriptor) { own(pDescriptor); }
}
