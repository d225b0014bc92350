/*
 * Stand-in for the host SDK: a data integration model: transformations, parameter definitions and its variable data set.
 */
package MITI.sdk;

public class MIRDiModel extends MIRModel {
	public void addTransformation(MIRTransformation pTransformation) { own(pTransformation); }
	public MIRConnectionDataSet getVariableConnectionDataSet() { return contents(MIRConnectionDataSet.class).first(); }
	public void addVariableConnectionDataSet(MIRConnectionDataSet pDataSet) { own(pDataSet); }
	public void addParameterDefinition(MIRParameterDefinition pDefinition) { own(pDefinition); }
	public MIRParameterDefinition getParameterDefinition(String pName) { return content(MIRParameterDefinition.class, pName); }

	/** Registers the connection as a source of this model. */
	public void addSourceStoreConnection(MIRStoreConnection pConnection) { pConnection.addSourceOfMappingModel(this); }
}
