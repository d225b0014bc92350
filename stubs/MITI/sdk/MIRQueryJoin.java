/*
 * Stand-in for the host SDK: a join of a SQL query: on each side a table or a nested join.
 */
package MITI.sdk;

public class MIRQueryJoin extends MIRElement {
	public MIRQueryTable getLeftQueryTable() { return linkedFirst("leftQueryTable"); }
	public MIRQueryTable getRightQueryTable() { return linkedFirst("rightQueryTable"); }
	public MIRQueryJoin getLeftQueryJoin() { return linkedFirst("leftQueryJoin"); }
	public MIRQueryJoin getRightQueryJoin() { return linkedFirst("rightQueryJoin"); }
	public MIRQueryJoin getLeftOfQueryJoin() { return linkedFirst("leftOfJoin"); }
	public MIRQueryJoin getRightOfQueryJoin() { return linkedFirst("rightOfJoin"); }
	public void addLeftQueryTable(MIRQueryTable pTable) { linkOne("leftQueryTable", pTable, "leftOfQueryJoin"); }
	public void addRightQueryTable(MIRQueryTable pTable) { linkOne("rightQueryTable", pTable, "rightOfQueryJoin"); }
	public void addLeftQueryJoin(MIRQueryJoin pJoin) { linkOne("leftQueryJoin", pJoin, "leftOfJoin"); }
}
