/*
 * Stand-in for the host SDK: a transformation holding classifier maps and a variable data set.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRTransformation extends MIRElement {
	public SortedSet<MIRClassifierMap> getClassifierMaps() { return contents(MIRClassifierMap.class); }
	public int getClassifierMapCount() { return getClassifierMaps().size(); }
	public void addClassifierMap(MIRClassifierMap pClassifierMap) { own(pClassifierMap); }
	public MIRTransformationDataSet getVariableTransformationDataSet() { return linkedFirst("variableDataSet"); }

	public void addVariableTransformationDataSet(MIRTransformationDataSet pDataSet) {
		own(pDataSet);
		linkOne("variableDataSet", pDataSet, "variableDataSetOf");
	}
}
