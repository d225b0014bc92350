/*
 * Builds a small design model in memory and runs both parsers over it as an import bridge would,
 * then prints the lineage they produce. EtlSqlParser turns the INSERT ... SELECT of the first
 * classifier map into a destination table, source tables and column feature maps. A second map
 * then reads the table that parse created, and MappingExpressionParser resolves the expression of
 * its one feature map. Both parsers share one DesignTreeProcessor and the default logger, so the
 * second map must be built after the first parse.
 */
package MITI.EtlBridgeLib.example;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.EtlBridgeLib.parsing.EtlSqlParser;
import MITI.EtlBridgeLib.parsing.MappingExpressionParser;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRTransformationDataAttribute;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.log.MIRLogger;

/**
 * Uses the library as an ETL import bridge does: parses the SQL of a transformation and the
 * expression of a column mapping, then prints the lineage found and the messages logged.
 */
public class LineageExample {

	public static void main(String[] args) throws Exception {
		MIRDiModel model = new MIRDiModel();
		model.setName("Sales ETL");
		MIRConnectedTransformation transformation = new MIRConnectedTransformation();
		transformation.setName("LoadSummary");
		model.addTransformation(transformation);

		// The transformation's SQL, with a function and a query parameter.
		MIRClassifierMap load = new MIRClassifierMap();
		load.setOperation("INSERT INTO dw.sales_summary (region, total) SELECT UPPER(o.region), SUM(o.amount) "
				+ "FROM sales.orders o WHERE o.order_date >= ? GROUP BY o.region");
		transformation.addClassifierMap(load);
		MIRTransformationDataSet parameters = new MIRTransformationDataSet();
		parameters.setName("Parameters");
		transformation.addVariableTransformationDataSet(parameters);
		MIRTransformationDataAttribute fromDate = new MIRTransformationDataAttribute();
		fromDate.setName("from_date");
		parameters.addFeature(fromDate);
		// Making the parameter data set a source of the map lets the '?' in the WHERE clause
		// resolve by position: the first '?' takes the first column, here from_date.
		load.addSourceClassifier(parameters);

		MIRLogger log = MIRLogger.getDefaultLogger();
		DesignTreeProcessor processor = new DesignTreeProcessor(log);
		// ModelProcessor is an inner class, so it needs an enclosing processor. The success flag
		// that parse returns is ignored here; the tests show a syntax error gives false and logged
		// messages. 'DW' is the store connection that unqualified parsed tables land under.
		new EtlSqlParser(processor, processor.new ModelProcessor(), 1, 0, transformation, "DW", "ORACLE", false, null).parse(load);

		// A column mapping from the summary table into a report label.
		MIRClassifierMap report = new MIRClassifierMap();
		transformation.addClassifierMap(report);
		// The destination classifier is the table the parse above created, so this step must
		// follow it, and the cast below needs that table's namespace to be a connection package.
		report.addSourceClassifier(load.getDestinationClassifier());
		MIRConnectionDataSet labels = new MIRConnectionDataSet();
		labels.setName("report");
		((MIRConnectionPackage) load.getDestinationClassifier().getNamespace()).addClassifier(labels);
		report.addDestinationClassifier(labels);
		MIRFeature label = new MIRTransformationDataAttribute();
		label.setName("label");
		labels.addFeature(label);
		MIRFeatureMap labelMap = new MIRFeatureMap();
		labelMap.addDestinationFeature(label);
		// @run_date is a variable, which the parser resolves into the model's Variables data set.
		labelMap.setOperation("sales_summary.region || ' ' || CAST(sales_summary.total AS VARCHAR(20)) || @run_date");
		report.addFeatureMap(labelMap);
		new MappingExpressionParser(processor, 1, 1).parse(labelMap);

		System.out.println("Lineage of " + transformation.getPath() + ":");
		for (MIRClassifierMap classifierMap : transformation.getClassifierMaps()) {
			for (MIRFeatureMap featureMap : classifierMap.getFeatureMaps()) {
				StringBuilder sources = new StringBuilder();
				for (MIRFeature source : featureMap.getSourceFeatures()) {
					// The separator goes only between entries, so two sources a and b print as 'a,
					// b'.
					sources.append(sources.length() == 0 ? "" : ", ").append(source.getPath(false));
				}
				System.out.println("  " + featureMap.getDestinationFeature().getPath(false) + " <- " + sources
						+ "   [" + featureMap.getOperation() + "]");
			}
			for (MIRClassifier source : classifierMap.getSourceClassifiers()) {
				System.out.println("  (reads " + source.getPath(false) + ")");
			}
		}
		// The default logger is shared by the whole process, so this list also holds warnings that
		// the parsers send to it directly.
		System.out.println("Messages logged: " + log.getMessages().size());
		for (String message : log.getMessages()) {
			System.out.println("  " + message);
		}
	}
}
