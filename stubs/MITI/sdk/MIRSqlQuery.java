/*
 * Stand-in for the host SDK: a SQL query transformation: its input query tables, its sub-queries and their outputs (element type 318).
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRSqlQuery extends MIRTransformation {
	public MIRTransformationDataSet getInputTransformationDataSet(String pName) { return named(this.<MIRTransformationDataSet>linked("input"), pName); }

	public void addInputTransformationDataSet(MIRTransformationDataSet pDataSet) {
		own(pDataSet);
		link("input", pDataSet, "inputOf");
	}

	/** A query table held by this query that is none of its inputs. */
	public MIRQueryTable getCallQueryTable(String pName) {
		MIRQueryTable table = content(MIRQueryTable.class, pName);
		return table == null || getInputTransformationDataSet(pName) == table ? null : table;
	}

	public MIRSqlQuery getSubSqlQuery(String pName) { return content(MIRSqlQuery.class, pName); }
	public SortedSet<MIRTransformationDataSet> getOutputTransformationDataSets() { return linked("output"); }
	public MIRTransformationDataSet getOutputTransformationDataSet(String pName) { return named(getOutputTransformationDataSets(), pName); }
}
