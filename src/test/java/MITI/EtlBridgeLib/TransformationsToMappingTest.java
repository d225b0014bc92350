/*
 * Tests convertSummaryModelToDataMapping, which turns a model whose lineage is held in summary
 * maps on connection columns into one of query tables, query columns and classifier maps. The
 * helpers build a source model of store connections, each with one package P holding data sets and
 * attributes, and attach summary maps only to the features they join. The first test checks the
 * copy of names, types, source-of-model marks and the merging of several maps into one feature
 * map. The second checks that a namespace element that is not a connection data set stops the
 * conversion with a MIRException.
 */
package MITI.EtlBridgeLib;

import static org.junit.jupiter.api.Assertions.*;

import MITI.MIRException;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRSummaryMap;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransformationsToMappingTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts from an empty model
	 * that the helpers add to.
	 */
	private final MIRDiModel source = new MIRDiModel();

	/**
	 * Adds a store connection of that name to the source model with one package named P and
	 * returns the package, so every connection made here has a package of the same name.
	 */
	private MIRConnectionPackage connection(String name) {
		MIRStoreConnection connection = new MIRStoreConnection();
		connection.setName(name);
		source.addStoreConnection(connection);
		MIRConnectionPackage schema = new MIRConnectionPackage();
		schema.setName("P");
		connection.addConnectionPackage(schema);
		return schema;
	}

	private static MIRConnectionDataAttribute attribute(MIRConnectionDataSet dataSet, String name) {
		MIRConnectionDataAttribute attribute = new MIRConnectionDataAttribute();
		attribute.setName(name);
		dataSet.addFeature(attribute);
		return attribute;
	}

	private static MIRConnectionDataSet dataSet(MIRConnectionPackage schema, String name) {
		MIRConnectionDataSet dataSet = new MIRConnectionDataSet();
		dataSet.setName(name);
		schema.addNamespaceElement(dataSet);
		return dataSet;
	}

	/**
	 * The map is held by no variable or owner, so the conversion can reach it only through the
	 * features it was attached to.
	 */
	private static void summary(MIRFeature destination, String operation, MIRFeature... sources) {
		MIRSummaryMap map = new MIRSummaryMap();
		map.setOperation(operation);
		map.addDestinationFeature(destination);
		for (MIRFeature feature : sources) {
			map.addSourceFeature(feature);
		}
	}

	@Test
	void summaryMapsBecomeQueryTablesColumnsAndFeatureMaps() throws Exception {
		source.setName("S");
		// The derived type is made first, so it comes before its base when the types are copied.
		MIRDerivedType identifier = new MIRDerivedType();
		identifier.setName("ID");
		MIRBaseType integer = new MIRBaseType();
		integer.setName("INT");
		identifier.addDerivedFromConcreteType(integer);
		source.addType(integer);
		source.addType(identifier);
		MIRConnectionDataSet orders = dataSet(connection("SRC"), "ORDERS");
		MIRConnectionDataAttribute id = attribute(orders, "ID");
		id.addType(identifier);
		MIRConnectionDataAttribute amount = attribute(orders, "AMOUNT");
		amount.addType(integer);
		MIRConnectionDataAttribute status = attribute(orders, "STATUS");
		// Only SRC is marked as a source of the mapping model, and the assertions below expect
		// that mark on the copied SRC alone.
		source.getStoreConnection("SRC").addSourceOfMappingModel(source);
		MIRConnectionDataSet sales = dataSet(connection("DW"), "SALES");
		MIRConnectionDataAttribute total = attribute(sales, "TOTAL");
		// Three maps feed TOTAL: A from ID, B from ID and AMOUNT, and C, which uses STATUS only as
		// a data control feature.
		summary(total, "A", id);
		summary(total, "B", id, amount);
		MIRSummaryMap control = new MIRSummaryMap();
		control.setOperation("C");
		control.addDestinationFeature(total);
		control.addDataControlFeature(status);

		MIRDiModel target = new TransformationsToMapping().convertSummaryModelToDataMapping(source, new MIRLogger());
		assertEquals("S", target.getName());
		assertSame(target, target.getStoreConnection("SRC").getSourceOfMappingModel());
		assertNull(target.getStoreConnection("DW").getSourceOfMappingModel());
		MIRQueryTable targetOrders = (MIRQueryTable) target.getStoreConnection("SRC").getConnectionPackage("P").getClassifier("ORDERS");
		MIRQueryTable targetSales = (MIRQueryTable) target.getStoreConnection("DW").getConnectionPackage("P").getClassifier("SALES");
		// The copied types must be new objects, and AMOUNT's copied INT must be the very type the
		// copied ID derives from, so the copy keeps a single INT.
		MIRDerivedType copiedIdentifier = (MIRDerivedType) targetOrders.getFeature("ID").getType();
		assertNotSame(identifier, copiedIdentifier);
		assertSame(targetOrders.getFeature("AMOUNT").getType(), copiedIdentifier.getDerivedFromConcreteType());
		assertNotSame(integer, copiedIdentifier.getDerivedFromConcreteType());

		MIRClassifierMap classifierMap = targetSales.getDestinationOfClassifierMap();
		assertEquals(List.of(targetOrders), new ArrayList<>(classifierMap.getSourceClassifiers()));
		assertEquals(1, classifierMap.getFeatureMapCount());
		MIRFeatureMap featureMap = classifierMap.getFeatureMaps().first();
		assertTrue(featureMap.getDestinationFeature() instanceof MIRQueryColumn);
		// All three maps fold into one feature map: the operations are joined with ";\n" in the
		// order the maps were added, and the sources are ID, AMOUNT, STATUS, with ID kept once
		// although two maps use it.
		assertEquals("A;\nB;\nC", featureMap.getOperation());
		assertEquals(List.of(targetOrders.getFeature("ID"), targetOrders.getFeature("AMOUNT"), targetOrders.getFeature("STATUS")),
				new ArrayList<>(featureMap.getSourceFeatures()));
	}


	@Test
	void aNamespaceElementThatIsNoConnectionDataSetStopsTheConversion() {
		source.setName("S");
		// X is a package placed inside the package P rather than a data set, so the conversion
		// stops and names the path S/SRC/P/X.
		MIRConnectionPackage nested = new MIRConnectionPackage();
		nested.setName("X");
		connection("SRC").addNamespaceElement(nested);
		MIRException error = assertThrows(MIRException.class, () -> new TransformationsToMapping().convertSummaryModelToDataMapping(source, new MIRLogger()));
		assertEquals("Found unsupported object: 'S/SRC/P/X'", error.getMessage());
	}
}
