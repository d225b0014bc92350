/*
 * Stand-in for the host SDK: a column of a transformation data set.
 */
package MITI.sdk;

public class MIRTransformationDataAttribute extends MIRFeature {
}
