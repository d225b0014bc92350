/*
 * Stand-in for the host SDK: a table of a SQL query, a leaf of its join tree (element type 243).
 */
package MITI.sdk;

public class MIRQueryTable extends MIRTransformationDataSet {
	public MIRQueryJoin getLeftOfQueryJoin() { return linkedFirst("leftOfQueryJoin"); }
	public MIRQueryJoin getRightOfQueryJoin() { return linkedFirst("rightOfQueryJoin"); }
}
