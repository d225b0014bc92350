/*
 * Tests EtlSqlParser on SQL stored in classifier maps of a transformation T inside model M, with
 * DB as the default connection and ORACLE as the system type. Each test parses and compares the
 * result with lineage(), which maps every destination column path to the paths of its source
 * columns over the current transformation. Covered are INSERT ... SELECT, query parameters and
 * variables, stored procedures, UNLOAD, star columns, position-based queries, multi-statement
 * merging, syntax errors and the splitting of names. Messages go to the processor's own log, but
 * some warnings go to the process-wide default logger, so those are counted from a mark taken
 * before the parse.
 */
package MITI.EtlBridgeLib.parsing;

import static org.junit.jupiter.api.Assertions.*;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIREmbeddedCallTransformation;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationDataAttribute;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class EtlSqlParserTest {
	private final MIRDiModel model = new MIRDiModel();
	private final MIRLogger log = new MIRLogger();
	private final DesignTreeProcessor processor = new DesignTreeProcessor(log);
	private MIRConnectedTransformation transformation;

	EtlSqlParserTest() {
		model.setName("M");
	}

	/** A classifier map holding the SQL, in a new transformation of the model. */
	private MIRClassifierMap map(String sql) {
		// Each call starts a new transformation T and points the field at it, so lineage()
		// afterwards sees only the maps of the newest transformation.
		transformation = new MIRConnectedTransformation();
		transformation.setName("T");
		model.addTransformation(transformation);
		return mapIn(transformation, sql);
	}

	/**
	 * Adds the map to the given transformation without moving the field, so its lineage is read
	 * together with the earlier maps of that transformation.
	 */
	private static MIRClassifierMap mapIn(MIRConnectedTransformation transformation, String sql) {
		MIRClassifierMap map = new MIRClassifierMap();
		map.setOperation(sql);
		transformation.addClassifierMap(map);
		return map;
	}

	/**
	 * The third argument is the database type that the tests vary, and the transformation is taken
	 * from the map itself.
	 */
	private boolean parse(MIRClassifierMap map, int databaseType) throws Exception {
		return new EtlSqlParser(processor, processor.new ModelProcessor(), databaseType, 0, (MIRConnectedTransformation) map.getTransformation(),
				"DB", "ORACLE", false, null).parse(map);
	}

	/** Each destination column with the paths of its source columns, over the maps of the transformation. */
	private Map<String, List<String>> lineage() {
		// A destination column fed by several feature maps gets all their sources in one list, in
		// map order; Map equality in the assertions ignores key order.
		Map<String, List<String>> results = new TreeMap<>();
		for (MIRClassifierMap classifierMap : transformation.getClassifierMaps()) {
			for (MIRFeatureMap featureMap : classifierMap.getFeatureMaps()) {
				List<String> sources = results.computeIfAbsent(featureMap.getDestinationFeature().getPath(false), k -> new ArrayList<>());
				for (MIRFeature source : featureMap.getSourceFeatures()) {
					sources.add(source.getPath(false));
				}
			}
		}
		return results;
	}

	private static List<String> paths(Iterable<? extends MIRClassifier> classifiers) {
		List<String> results = new ArrayList<>();
		for (MIRClassifier classifier : classifiers) {
			results.add(classifier.getPath(false));
		}
		return results;
	}

	private static MIRTransformationDataSet parameters(MIRTransformation owner, String name, String... columns) {
		MIRTransformationDataSet parameters = new MIRTransformationDataSet();
		parameters.setName(name);
		owner.addVariableTransformationDataSet(parameters);
		for (String column : columns) {
			MIRTransformationDataAttribute attribute = new MIRTransformationDataAttribute();
			attribute.setName(column);
			parameters.addFeature(attribute);
		}
		return parameters;
	}

	@Test
	void insertSelectGivesTheDestinationSourcesColumnsAndLineage() throws Exception {
		MIRClassifierMap map = map("INSERT INTO dw.sales (id, total) SELECT s.id, SUM(s.amount) FROM src.orders s "
				+ "JOIN src.items i ON s.id = i.order_id WHERE s.status = 'A'");
		// Paths run connection/schema/table. The ON and WHERE columns all feed a SQL CONDITION
		// column of the destination in the order they appear, and orders gets only the three
		// columns the query uses.
		assertTrue(parse(map, 1));
		assertEquals("DB/dw/sales", map.getDestinationClassifier().getPath(false));
		assertEquals(List.of("DB/src/orders", "DB/src/items"), paths(map.getSourceClassifiers()));
		assertEquals(Map.of("DB/dw/sales/id", List.of("DB/src/orders/id"),
				"DB/dw/sales/total", List.of("DB/src/orders/amount"),
				"DB/dw/sales/SQL CONDITION", List.of("DB/src/orders/id", "DB/src/items/order_id", "DB/src/orders/status")), lineage());
		assertEquals(3, ((MIRClassifier) map.getSourceClassifiers().first()).getFeatureCount());
		// The DB connection is made on demand and registered as a source of the model.
		assertSame(model, model.getStoreConnection("DB").getSourceOfMappingModel());
		assertTrue(log.getMessages().isEmpty());
	}

	@Test
	void parametersResolveByPositionByNameAndAsVariables() throws Exception {
		// Unqualified tables get an empty schema segment, as in DB//t. The two '?' take P's
		// columns by position, :p is expected from the control data set C although P also has a p,
		// and @v from the model's Variables data set.
		MIRClassifierMap map = map("INSERT INTO t (a, b, c, d) SELECT ?, ?, :p, @v FROM s");
		map.addSourceClassifier(parameters(transformation, "P", "first", "second", "p"));
		map.addControlClassifier(parameters(transformation, "C", "p"));
		assertTrue(parse(map, 1));
		assertEquals(Map.of("DB//t/a", List.of("T/P/first"), "DB//t/b", List.of("T/P/second"), "DB//t/c", List.of("T/C/p"),
				"DB//t/d", List.of("Variables/@v")), lineage());

		// In an embedded call, a variable belongs to the call's own variable data set.
		MIREmbeddedCallTransformation call = new MIREmbeddedCallTransformation();
		call.setName("E");
		model.addTransformation(call);
		// This transformation sits inside the call, and the field moves to it so that lineage()
		// reads its map.
		transformation = new MIRConnectedTransformation();
		call.addTransformation(transformation);
		assertTrue(parse(mapIn(transformation, "INSERT INTO t (x) SELECT @v FROM s"), 1));
		assertEquals("E/Variables/@v", lineage().get("DB//t/x").get(0));
	}

	@Test
	void proceduresAreDataSetsOnlyForDatabaseType2() throws Exception {
		MIRClassifierMap map = map("CALL ops.p()");
		// With database type 2 the called procedure becomes a source data set typed Stored
		// Procedure with a ReturnValue column; with type 1 the package ops, made by the first
		// parse, gets no data set r.
		assertTrue(parse(map, 2));
		MIRClassifier procedure = (MIRClassifier) map.getSourceClassifiers().first();
		assertEquals("DB/ops/p", procedure.getPath(false));
		assertEquals("Stored Procedure", procedure.getNativeType());
		assertEquals("ReturnValue", procedure.getFeatures().first().getName());

		assertTrue(parse(mapIn(transformation, "EXECUTE PROCEDURE ops.r()"), 1));
		assertNull(model.getStoreConnection("DB").getConnectionPackage("ops").getClassifier("r"));

		// A procedure where a data set stands feeds each destination column not fed yet.
		assertTrue(parse(map("INSERT INTO t (a, b) SELECT * FROM q(1)"), 2));
		assertEquals(List.of("DB//q/a"), lineage().get("DB//t/a"));
		assertEquals(List.of("DB//q/b"), lineage().get("DB//t/b"));
	}

	@Test
	void unloadWritesTheFolderDataSetThroughAnAddedMap() throws Exception {
		MIRClassifierMap map = map("UNLOAD ('select a from t') TO 's3://bucket/dir/'");
		// Database type 21 with system type REDSHIFT; the parser is kept in a variable to read the
		// classifier map it adds.
		EtlSqlParser parser = new EtlSqlParser(processor, processor.new ModelProcessor(), 21, 0, transformation, "DB", "REDSHIFT", false, null);
		assertTrue(parser.parse(map));
		MIRClassifierMap unload = parser.getAdditionClassifierMaps().getFirst();
		assertEquals("select a from t", unload.getOperation());
		// The folder path drops the trailing slash, and the parse also gives the transformation a
		// flat file descriptor.
		assertEquals("s3://bucket//dir", unload.getDestinationClassifier().getPath(false));
		assertTrue(unload.getDestinationClassifier().hasLineageOption(16384));
		assertNotNull(transformation.getFlatFileDescriptor());

		// With database type 1 the same UNLOAD adds no map, so the new transformation holds only
		// its own.
		assertTrue(parse(map("UNLOAD ('select a from t') TO 's3://bucket/dir/'"), 1));
		assertEquals(1, transformation.getClassifierMapCount());
	}

	@Test
	void starsMapStarColumnsOrTheColumnsOfADefinedDataSet() throws Exception {
		// With no column lists, * maps to a * column on each side, and the destination's * carries
		// option 256.
		assertTrue(parse(map("INSERT INTO t SELECT * FROM s"), 1));
		assertEquals(Map.of("DB//t/*", List.of("DB//s/*")), lineage());
		assertTrue(model.getStoreConnection("DB").getConnectionPackage("").getClassifier("t").getFeature("*").hasLineageOption(256));

		// This parse defines columns a and b on r, which the next map's r.* then feeds into x and
		// y by position; a * column also stays, named r.* on the destination.
		assertTrue(parse(map("INSERT INTO u (x, y) SELECT a, b FROM r"), 1));
		MIRClassifierMap map = mapIn(transformation, "INSERT INTO v (x, y) SELECT r.* FROM r");
		assertTrue(parse(map, 1));
		Map<String, List<String>> lineage = lineage();
		assertEquals(List.of("DB//r/a"), lineage.get("DB//v/x"));
		assertEquals(List.of("DB//r/b"), lineage.get("DB//v/y"));
		assertEquals(List.of("DB//r/*"), lineage.get("DB//v/r.*"));
		assertTrue(((MIRClassifier) map.getSourceClassifiers().first()).getFeature("*").hasLineageOption(256));
	}

	@Test
	void aPositionBasedQueryNamesNewOutputColumnsByPosition() throws Exception {
		MIRClassifierMap map = map("INSERT INTO u SELECT a, b + 1 FROM s");
		// Set after map() has made the transformation and before the parse; new output columns are
		// then named :1 and :2 by position, and b + 1 feeds only from b.
		transformation.setPositionBasedQuery(true);
		assertTrue(parse(map, 1));
		assertEquals(Map.of("DB//u/:1", List.of("DB//s/a"), "DB//u/:2", List.of("DB//s/b")), lineage());
		assertTrue(map.getDestinationClassifier().getFeature(":2").hasLineageOption(512));
	}

	@Test
	void laterStatementsMergeWhenMultiStatementLineageIsOn() throws Exception {
		// isMultiStatement needs this flag and a ';' outside quotes followed by more text, as
		// here, so the second INSERT merges into the same map: one map with sources s then r.
		processor.imvMultiStatement = true;
		MIRClassifierMap map = map("INSERT INTO t (a) SELECT x FROM s; INSERT INTO t (b) SELECT y FROM r");
		assertTrue(parse(map, 1));
		assertEquals(1, transformation.getClassifierMapCount());
		assertEquals(List.of("DB//s", "DB//r"), paths(map.getSourceClassifiers()));
		assertEquals(Map.of("DB//t/a", List.of("DB//s/x"), "DB//t/b", List.of("DB//r/y")), lineage());

		// The default logger is shared across tests, so only the messages after this count are
		// checked; with the flag off the second statement gives one warning there.
		int logged = MIRLogger.getDefaultLogger().getMessages().size();
		processor.imvMultiStatement = false;
		assertTrue(parse(map("INSERT INTO t (a) SELECT x FROM s; INSERT INTO t (b) SELECT y FROM r"), 1));
		List<String> messages = MIRLogger.getDefaultLogger().getMessages();
		assertEquals(logged + 1, messages.size());
		assertTrue(messages.get(logged).startsWith("[WARNING] ETLLIB_S0076: Cannot parse an expression in 'T'."));
	}

	@Test
	void syntaxErrorsFailTheParseAndAreReportedWhereTheModelSays() throws Exception {
		MIRClassifierMap map = map("INSERT INTO t SELEC x FROM s");
		// The description is the text that the INFO message quotes as the original expression.
		map.setDescription("original text");
		assertFalse(parse(map, 1));
		assertEquals(3, log.getMessages().size());
		assertTrue(log.getMessages().get(0).startsWith("[ERROR] "));
		assertEquals("[INFO] ETLLIB_I0034: Original expression text is: original text", log.getMessages().get(1));
		// storeParseErrorEntry counts errors per connection with merge, so this first error on DB
		// reports 1.
		assertEquals("[ERROR] ETLLIB_E0050: Connection 'DB' encountered 1 expression parsing errors.", log.getMessages().get(2));

		// Once the model belongs to a content, the fourth message is a DEBUG one naming the design
		// level expression of M/T/.
		new MIRContent(true).addModel(model);
		assertFalse(parse(map, 1));
		assertTrue(log.getMessages().get(3).startsWith("[DEBUG] ETLLIB_D0032: Cannot parse a design level expression in 'M/T/'."));

		int logged = MIRLogger.getDefaultLogger().getMessages().size();
		// A quoted empty table name fails with a warning that goes to the default logger.
		assertFalse(parse(map("INSERT INTO t SELECT x FROM \"\""), 1));
		assertTrue(MIRLogger.getDefaultLogger().getMessages().get(logged).startsWith("[WARNING] ETLLIB_W0058: Cannot parse an expression in 'M/T/'."));
	}

	@Test
	void namesSplitAtDotsOutsideQuotes() {
		// Square brackets and double quotes both quote a part, so a dot inside them does not split
		// it; two dots give an empty part, a trailing dot adds none, and a quote inside a bare
		// name stays part of it.
		assertEquals("[NamePart [name=my.schema, quoted=true], NamePart [name=tbl, quoted=false]]",
				Arrays.toString(EtlSqlParser.NameParser.parse("[my.schema].tbl")));
		assertEquals("[NamePart [name=a, quoted=false], NamePart [name=, quoted=false], NamePart [name=b c, quoted=true]]",
				Arrays.toString(EtlSqlParser.NameParser.parse("a..\"b c\".")));
		assertEquals("[NamePart [name=x\"y, quoted=false]]", Arrays.toString(EtlSqlParser.NameParser.parse("x\"y")));
	}
}
