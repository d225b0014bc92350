/*
 * Tests the static TreeProcessor helpers for escaping text and for building references to
 * elements, and the processor's handling of task variable names and variable data sets. One
 * DesignTreeProcessor on a private logger serves the instance methods.
 */
package MITI.EtlBridgeLib;

import static org.junit.jupiter.api.Assertions.*;

import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIREmbeddedCallTransformation;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.log.MIRLogger;

import org.junit.jupiter.api.Test;

class TreeProcessorTest {
	private final DesignTreeProcessor processor = new DesignTreeProcessor(new MIRLogger());

	@Test
	void escapePrefixesMetaCharactersAndDoublesLoneEscapes() {
		// The escape character goes before each meta character and a lone escape is doubled: a"b
		// gains one backslash, and a trailing lone backslash becomes two, while an escaped quote
		// or a pair of backslashes stays as given.
		assertEquals("a\\\"b", TreeProcessor.escape("a\"b", '\\', "\""));
		assertEquals("\\\\x", TreeProcessor.escape("\\x", '\\', "\""));
		assertEquals("\\\"", TreeProcessor.escape("\\\"", '\\', "\""));
		assertEquals("\\\\", TreeProcessor.escape("\\\\", '\\', "\""));
		assertEquals("a\\\\", TreeProcessor.escape("a\\", '\\', "\""));
		assertEquals("", TreeProcessor.escape("", '\\', "\""));
	}

	@Test
	void referencesNameNamespaceElementsByPhysicalNameBelowTheModel() {
		MIRDiModel model = new MIRDiModel();
		model.setName("M");
		MIRStoreConnection connection = new MIRStoreConnection();
		connection.setName("DB");
		connection.setPhysicalName("ignored");
		model.addStoreConnection(connection);
		MIRConnectionPackage schema = new MIRConnectionPackage();
		schema.setName("dw");
		schema.setPhysicalName("DW_PHYSICAL");
		connection.addConnectionPackage(schema);
		MIRConnectionDataSet table = new MIRConnectionDataSet();
		table.setName("sales");
		schema.addClassifier(table);
		// The reference takes the package's physical name but the connection's plain name and
		// leaves the model out; the model's own reference is empty.
		assertEquals("DB/DW_PHYSICAL/sales", TreeProcessor.getReference(table));
		assertEquals("DB", TreeProcessor.getStoreConnectionReference(connection));
		assertEquals("", TreeProcessor.getReference(model));
	}

	@Test
	void taskVariablesLiveInTheVariablesDataSetOfTheirOwner() {
		MIRDiModel model = new MIRDiModel();
		// Only a name that starts with @ counts as a task variable; any other name gives an empty
		// result.
		assertEquals("@run", processor.getTransformationTaskVariableName(model, "@run"));
		assertEquals("", processor.getTransformationTaskVariableName(model, "run"));

		// A model keeps its variables in a connection data set and an embedded call keeps them in
		// a transformation data set named Variables; each is the same object the owner then holds.
		MIRClassifier variables = processor.getVariableDataSet(model);
		assertTrue(variables instanceof MIRConnectionDataSet);
		assertSame(variables, model.getVariableConnectionDataSet());
		MIREmbeddedCallTransformation call = new MIREmbeddedCallTransformation();
		MIRClassifier callVariables = processor.getVariableDataSet(call);
		assertTrue(callVariables instanceof MIRTransformationDataSet);
		assertSame(callVariables, call.getVariableTransformationDataSet());
		assertEquals("Variables", callVariables.getName());
	}
}
