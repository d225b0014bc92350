/*
 * Stand-in for the host SDK: a filter of a SQL query on one of its query tables (element type 333).
 */
package MITI.sdk;

public class MIRQueryFilter extends MIRFeature {
	public MIRQueryTable getSourceQueryTable() { return linkedFirst("sourceQueryTable"); }
	public void addSourceQueryTable(MIRQueryTable pTable) { linkOne("sourceQueryTable", pTable, "sourceOfQueryFilter"); }
}
