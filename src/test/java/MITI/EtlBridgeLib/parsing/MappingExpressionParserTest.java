/*
 * Tests how MappingExpressionParser resolves the names in a feature map's expression into source
 * features. inTransformation builds model M with transformation T, whose classifier map writes the
 * column o of a query table OUT through the shared feature map. parse sets the expression, parses
 * it and returns the sources as sorted table.column names. The tests cover, in turn, the map's
 * source and control classifiers, model query tables, a lookup, join trees, query filters,
 * ambiguous names, unknown names in an SQL query, parameters, connection names, parameter
 * definitions, variables and syntax errors.
 */
package MITI.EtlBridgeLib.parsing;

import static org.junit.jupiter.api.Assertions.*;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.EtlBridgeLib.parameterProcessor.MIRParameterFinder;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRParameterDefinition;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryFilter;
import MITI.sdk.MIRQueryJoin;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRSqlQuery;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MappingExpressionParserTest {
	private final MIRDiModel model = new MIRDiModel();
	private final MIRLogger log = new MIRLogger();
	private final DesignTreeProcessor processor = new DesignTreeProcessor(log);
	private final MIRClassifierMap map = new MIRClassifierMap();
	private final MIRFeatureMap featureMap = new MIRFeatureMap();

	/** A feature map into OUT.o in a classifier map of the transformation, as a bridge builds it. */
	private void inTransformation(MIRTransformation transformation) {
		model.setName("M");
		transformation.setName("T");
		model.addTransformation(transformation);
		transformation.addClassifierMap(map);
		MIRQueryTable output = table("OUT", "o");
		map.addDestinationClassifier(output);
		featureMap.addDestinationFeature(output.getFeature("o"));
		map.addFeatureMap(featureMap);
	}

	private static MIRQueryTable table(String name, String... columns) {
		MIRQueryTable table = new MIRQueryTable();
		table.setName(name);
		for (String column : columns) {
			MIRQueryColumn queryColumn = new MIRQueryColumn();
			queryColumn.setName(column);
			table.addFeature(queryColumn);
		}
		return table;
	}

	/**
	 * Source features pile up across calls on the same feature map, so a later call also returns
	 * earlier sources; sorting keeps the result independent of lookup order.
	 */
	private List<String> parse(String expression) throws Exception {
		featureMap.setOperation(expression);
		assertTrue(new MappingExpressionParser(processor, 1, 1).parse(featureMap));
		List<String> sources = new ArrayList<>();
		for (MIRFeature source : featureMap.getSourceFeatures()) {
			sources.add(source.getClassifier().getName() + "." + source.getName());
		}
		Collections.sort(sources);
		return sources;
	}

	@Test
	void expressionColumnsBecomeSourcesOfTheFeatureMap() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		map.addSourceClassifier(table("T1", "a"));
		map.addControlClassifier(table("C", "b"));
		// A query table that the model holds is available to every map.
		inModelSchema(table("Q", "v"));
		// T1.a comes from the map's source, b from its control classifier and Q.v from the model
		// schema, and nothing is logged.
		assertEquals(List.of("C.b", "Q.v", "T1.a"), parse("UPPER(T1.a) || b || Q.v"));
		assertTrue(log.getMessages().isEmpty());
	}

	private void inModelSchema(MIRQueryTable table) {
		// The connection and package stay unnamed; only the table inside is looked up.
		MIRStoreConnection connection = new MIRStoreConnection();
		model.addStoreConnection(connection);
		MIRConnectionPackage schema = new MIRConnectionPackage();
		connection.addConnectionPackage(schema);
		schema.addNamespaceElement(table);
	}

	@Test
	void aModelQueryTableWhoseFirstMappedColumnFeedsALookupOffersTheLookupsColumns() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		MIRQueryTable source = table("Q", "k", "v");
		inModelSchema(source);
		// getElementType returns 335 here; the test expects the bare w, which no table of the map
		// holds, to resolve to LK.w because Q's first mapped column k feeds it.
		MIRQueryTable lookup = new MIRQueryTable() {
			public short getElementType() {
				return 335;
			}
		};
		lookup.setName("LK");
		MIRQueryColumn column = new MIRQueryColumn();
		column.setName("w");
		lookup.addFeature(column);
		MIRClassifierMap lookupMap = new MIRClassifierMap();
		lookupMap.addSourceClassifier(source);
		lookupMap.addDestinationClassifier(lookup);
		MIRFeatureMap first = new MIRFeatureMap();
		first.addSourceFeature(source.getFeature("k"));
		first.addDestinationFeature(column);
		// A later column mapped elsewhere does not undo the first one's lookup.
		MIRFeatureMap later = new MIRFeatureMap();
		later.addSourceFeature(source.getFeature("v"));
		later.addDestinationFeature(table("R", "z").getFeature("z"));
		assertEquals(List.of("LK.w"), parse("w"));
	}

	@Test
	void namesResolveFirstInTheMapThenInTheTablesOfTheJoinTree() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		MIRQueryTable first = table("Q1", "x");
		MIRQueryJoin inner = new MIRQueryJoin();
		inner.addLeftQueryTable(first);
		inner.addRightQueryTable(table("Q2", "y"));
		MIRQueryJoin outer = new MIRQueryJoin();
		// Builds the tree (Q1 join Q2) join Q3, while only Q1 is a source of the map.
		outer.addLeftQueryJoin(inner);
		outer.addRightQueryTable(table("Q3", "z"));
		map.addSourceClassifier(first);
		featureMap.addControlFeature(table("D", "x").getFeature("x"));
		// The map's own control feature wins over the source table's column of the same name; Q3
		// is reached only at the top of the join tree.
		assertEquals(List.of("D.x", "Q3.z"), parse("x + Q3.z"));
	}

	@Test
	void aQueryFilterDestinationAddsItsSourceTableColumns() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		MIRQueryFilter filter = new MIRQueryFilter();
		filter.addSourceQueryTable(table("F", "k"));
		// The filter is both a column of OUT and a second destination of the feature map, and F is
		// reachable only as the filter's source table.
		map.getDestinationClassifier().addFeature(filter);
		featureMap.addDestinationFeature(filter);
		assertEquals(List.of("F.k"), parse("F.k > 0"));
	}

	@Test
	void anAmbiguousNameIsReportedOnceAndEveryMatchIsKept() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		map.addSourceClassifier(table("A", "n"));
		map.addSourceClassifier(table("B", "n"));
		// n exists in both sources, so both are kept and one W0040 warning naming 'n' is logged.
		assertEquals(List.of("A.n", "B.n"), parse("n + 1"));
		assertEquals(1, log.getMessages().size());
		assertTrue(log.getMessages().get(0).contains("ETLLIB_W0040") && log.getMessages().get(0).contains("'n'"));
	}

	@Test
	void anUnknownQualifiedNameMakesAQueryTableOfTheSqlQuery() throws Exception {
		MIRSqlQuery query = new MIRSqlQuery();
		inTransformation(query);
		// X is unknown, so the query gains an input data set X, a query table that is also added
		// as a source of the map.
		assertEquals(List.of("X.c"), parse("X.c + 1"));
		MIRTransformationDataSet table = query.getInputTransformationDataSet("X");
		assertTrue(table instanceof MIRQueryTable && map.containsSourceClassifier(table));
		// S.T.c names the column "T.c" of the query's input S.
		MIRQueryTable input = table("S", "T.c");
		query.addInputTransformationDataSet(input);
		assertEquals(List.of("S.T.c", "X.c"), parse("S.T.c"));
		// Resolving S.T.c adds no column to S, which still has one; X.c is still listed because
		// sources accumulate.
		assertEquals(1, query.getInputTransformationDataSet("S").getFeatureCount());
	}

	@Test
	void anUnknownBareNameIsAParameterABoundDefinitionOrAMissingAttribute() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		// The finder returns names starting with P_ unchanged and an empty string for any other,
		// which marks that name as no parameter.
		processor.imvParameterFinder.push(new MIRParameterFinder() {
			public String findParameter(String sql, Positions positions) {
				return sql.startsWith("P_") ? sql : "";
			}
		});
		MIRParameterDefinition definition = new MIRParameterDefinition();
		definition.setName("rate");
		definition.setValue("0.5");
		model.addParameterDefinition(definition);
		MIRStoreConnection connection = new MIRStoreConnection();
		connection.setName("SALESDB");
		model.addStoreConnection(connection);

		// A name the finder returns and a store connection name both give no source and log
		// nothing.
		assertEquals(List.of(), parse("P_RUN"));
		assertEquals(List.of(), parse("SALESDB"));
		assertTrue(log.getMessages().isEmpty());
		parse("rate");
		// A bare name matching a parameter definition is replaced in the operation by the
		// definition's value.
		assertEquals("0.5", featureMap.getOperation());
		assertTrue(log.getMessages().isEmpty());
		parse("missing");
		// An unresolved name logs one warning naming the destination column OUT/o.
		assertEquals(List.of("[WARNING] ETLLIB_W0041: Cannot resolve mapping attribute with name 'missing' in expression for OUT/o."), log.getMessages());
	}

	@Test
	void aVariableResolvesToTheModelVariablesDataSet() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		assertEquals(List.of("Variables.@run"), parse("@run"));
		parse("@run || 'x'");
		// Parsing @run again reuses its variable column, so the data set keeps one feature.
		assertEquals(1, model.getVariableConnectionDataSet().getFeatureCount());
	}

	@Test
	void aSyntaxErrorFailsTheParse() throws Exception {
		inTransformation(new MIRConnectedTransformation());
		featureMap.setOperation("UPPER(a");
		assertFalse(new MappingExpressionParser(processor, 1, 1).parse(featureMap));
		assertTrue(log.getMessages().get(0).startsWith("[ERROR] "));
		// After the model joins a content, the next failed parse logs a DEBUG message with the
		// path M/T//.
		new MIRContent(true).addModel(model);
		assertFalse(new MappingExpressionParser(processor, 1, 1).parse(featureMap));
		assertTrue(log.getMessages().get(1).startsWith("[DEBUG] ETLLIB_D0032: Cannot parse a design level expression in 'M/T//'."));
	}
}
