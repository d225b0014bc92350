/*
 * Stand-in for the host SDK: a data set of a transformation (element type 256).
 */
package MITI.sdk;

import java.util.List;

public class MIRTransformationDataSet extends MIRClassifier {
	public List<MIRFeature> getFeatureByPosition() { return byPosition(MIRFeature.class, MIRFeature::getPosition); }
}
