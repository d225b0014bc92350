/*
 * Stand-in for the host SDK: a column of a query table.
 */
package MITI.sdk;

public class MIRQueryColumn extends MIRTransformationDataAttribute {
}
