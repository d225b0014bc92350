/*
 * Stand-in for the host SDK: the base of SQL parsers. It splits a classifier map's SQL into
 * statements, hands each to JSqlParser, and drives the subclass's callbacks: the INSERT target,
 * the data sets read, each select item's destination and sources, the conditions, stars, calls,
 * parameters and the UNLOAD statement that JSqlParser refuses.
 */
package MITI.bridges.bridgelib.parsers;

import MITI.MIRException;
import MITI.expression.analyzer.LookupOptions;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConstantNode;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRExpression;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIROperatorNode;
import MITI.sdk.MIRStatementNode;
import MITI.util.log.MIRLogger;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Select;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ParserBase extends MIRExpressionAnalyzer {
	/** JSqlParser runs each parse on this executor; its thread is a daemon, so it never keeps a program alive. */
	private static final ExecutorService PARSER_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "SQL parser");
		thread.setDaemon(true);
		return thread;
	});
	private static final Pattern UNLOAD = Pattern.compile("(?is)\\s*UNLOAD\\s*\\(\\s*('(?:[^'\\\\]|\\\\.|'')*')\\s*\\)\\s*TO\\s*('(?:[^']|'')*').*");

	private final int imvDatabaseType;
	private MIRClassifier imvDestination;
	private MIRStatementNode imvStatement;
	private List<Object> imvTargets = new ArrayList<Object>();

	public ParserBase(MIRLogger pLog, MIRClassifierMap pClassifierMap, int pDatabaseType, int pDialectType) {
		super(pLog, 1, 1);
		cm = pClassifierMap;
		imvDatabaseType = pDatabaseType;
	}

	public int getDatabaseType() {
		return imvDatabaseType;
	}

	public boolean isMultiStatement() {
		return false;
	}

	/** Parses the map's SQL, statement by statement; returns whether every statement parsed. */
	public boolean parse(MIRClassifierMap pClassifierMap) throws MIRException {
		cm = pClassifierMap;
		fm = null;
		imvFailed = false;
		if (cm.getExpression() != null) {
			cm.getExpression().delete();
		}
		new MIRExpression().addToMap(cm);
		Map<MIRClassifier, MIRStatementNode> writers = new HashMap<MIRClassifier, MIRStatementNode>();
		boolean failed = false;
		List<String> statements = splitOutsideQuotes(cm.getOperation(), ';');
		for (int index = 0; index < statements.size(); index++) {
			String text = statements.get(index);
			imvStatement = new MIRStatementNode();
			imvStatement.setOriginalText(text);
			cm.getExpression().addStatementNode(imvStatement);
			startStatement(imvStatement);
			imvDestination = null;
			imvTargets = new ArrayList<Object>();
			Matcher unload = UNLOAD.matcher(text);
			if (unload.matches()) {
				unload(unload.group(1), unload.group(2));
				continue;
			}
			Statement statement;
			try {
				statement = CCJSqlParserUtil.parse(text, PARSER_EXECUTOR, PARSER_OPTIONS);
			} catch (JSQLParserException e) {
				setParsingError("SYNTAX_ERROR", firstLine(e), text);
				failed = true;
				continue;
			}
			Scope scope = new Scope(imvStatement, new LinkedHashMap<String, MIRClassifier>(), new ArrayList<MIRElement>(), 0, false);
			if (statement instanceof Insert) {
				insert((Insert) statement, scope, index > 0 && isMultiStatement() ? (byte) 2 : (byte) 1, writers);
			} else if (statement instanceof Select) {
				imvDestination = cm.getDestinationClassifier();
				walkSelect((Select) statement, scope, imvTargets);
			} else if (statement instanceof Execute) {
				execute((Execute) statement, scope);
			}
		}
		return !failed && !imvFailed;
	}

	private void insert(Insert pInsert, Scope pScope, byte pTraverseMode, Map<MIRClassifier, MIRStatementNode> pWriters) {
		MIRElementNode target = elementNode(pScope, tableParts(pInsert.getTable()), (short) 75);
		MIRClassifierMap output = getOutput(target, cm.getSourceClassifiers(), pTraverseMode);
		if (output == null) {
			setDstClassifier(target);
		} else {
			MIRExpression tree = new MIRExpression();
			tree.addToMap(output);
			tree.addStatementNode(imvStatement);
		}
		imvDestination = cm.getDestinationClassifier();
		if (imvDestination == null) {
			return;
		}
		MIRStatementNode writer = pWriters.putIfAbsent(imvDestination, imvStatement);
		if (output != null && writer != null) {
			imvStatement.addReferencedExpressionNode(writer);
		}
		// The listed columns take the select items in order; without a list the items are matched by position.
		if (pInsert.getColumns() != null) {
			int position = 1;
			for (Column column : pInsert.getColumns()) {
				String name = column.getColumnName();
				imvTargets.add(getDstFeature(imvDestination, new LookupOptions(null, unquoted(name), isQuoted(name), position++, false, false)));
			}
		}
		if (pInsert.getSelect() != null) {
			walkSelect(pInsert.getSelect(), new Scope(pScope.imvParent, pScope.imvClassifiers, pScope.imvFound, 0, pInsert.getColumns() == null), imvTargets);
		}
	}

	/** EXEC, EXECUTE [PROCEDURE] and CALL: the called procedure is an operation node, looked up as a call. */
	private void execute(Execute pExecute, Scope pScope) {
		Function call = new Function();
		ExpressionList<?> arguments = pExecute.getExprList();
		if ("PROCEDURE".equalsIgnoreCase(pExecute.getName()) && arguments != null && arguments.size() == 1 && arguments.get(0) instanceof Function) {
			call = (Function) arguments.get(0);
		} else {
			call.setName(splitOutsideQuotes(pExecute.getName(), '.'));
			call.setParameters(arguments);
		}
		call(call, pScope, null);
	}

	/** UNLOAD ('query') TO 'path': an operation whose arguments are SELECT = 'query' and TO = 'path'. */
	private void unload(String pQuery, String pPath) {
		MIROperationNode operation = new MIROperationNode();
		operation.setName("UNLOAD");
		operation.setOriginalText("UNLOAD");
		operation.addElementNamePart(new MIRElementNamePart("UNLOAD", false, (short) 0));
		imvStatement.addExpressionNode(operation);
		String[][] arguments = { { "SELECT", pQuery }, { "TO", pPath } };
		for (String[] argument : arguments) {
			MIROperatorNode assignment = new MIROperatorNode();
			assignment.setName("=");
			assignment.setOriginalText(argument[0] + " = " + argument[1]);
			operation.addExpressionNode(assignment);
			MIRElementNode name = new MIRElementNode();
			name.setName(argument[0]);
			name.setOriginalText(argument[0]);
			name.addElementNamePart(new MIRElementNamePart(argument[0], false, (short) 0));
			assignment.addLeftExpressionNode(name);
			MIRConstantNode value = new MIRConstantNode();
			value.setName(argument[1]);
			value.setOriginalText(argument[1]);
			assignment.addRightExpressionNode(value);
		}
		setBuiltinOperation(operation);
	}

	/**
	 * A star: the columns of each data set it covers that is defined become child nodes of the star
	 * node, each mapped into the destination; an undefined data set maps star to star.
	 */
	protected int star(AllColumns pStar, Scope pScope, int pPosition, List<Object> pItemTargets) {
		String qualifier = pStar instanceof AllTableColumns ? unquoted(((AllTableColumns) pStar).getTable().getName()) : null;
		MIRElementNode starNode = elementNode(pScope, Collections.singletonList("*"), (short) 77);
		starNode.setName("*");
		starNode.setOriginalText(pStar.toString());
		int position = pPosition;
		for (MIRClassifier classifier : pScope.classifiers(qualifier)) {
			if (!isClassifierDefined(classifier)) {
				List<MIRElement> found = new ArrayList<MIRElement>();
				getSrcElements(new LookupOptions(starNode, "*", false, position, pScope.imvPositionBased, true), Collections.singletonList(classifier), found);
				selectItem(new LookupOptions(null, pStar.toString(), false, position++, pScope.imvPositionBased, true), found, pStar.toString());
				continue;
			}
			for (MIRFeature feature : classifier.getFeatures()) {
				if (!isStarCandidate(feature, false)) {
					continue;
				}
				MIRElementNode column = elementNode(pScope.under(starNode, null), Collections.singletonList(feature.getName()), (short) 77);
				boolean star = feature.hasLineageOption(256);
				List<MIRElement> found = new ArrayList<MIRElement>();
				getSrcElements(new LookupOptions(column, feature.getName(), false, position, pScope.imvPositionBased, star), Collections.singletonList(classifier), found);
				selectItem(new LookupOptions(null, star ? pStar.toString() : feature.getName(), false, position++, pScope.imvPositionBased, star), found, pStar.toString());
			}
		}
		return position;
	}

	/** Joins the item's sources to its destination column by a feature map of the current map. */
	protected void selectItem(LookupOptions pDestination, List<MIRElement> pSources, String pText) {
		if (imvDestination == null) {
			return;
		}
		MIRFeature destination;
		if (!pDestination.hasStar() && pDestination.getPosition() <= imvTargets.size()) {
			destination = (MIRFeature) imvTargets.get(pDestination.getPosition() - 1);
		} else {
			destination = getDstFeature(imvDestination, pDestination);
		}
		map(destination, pSources, pText);
	}

	protected void condition(List<MIRElement> pSources, String pText) {
		if (imvDestination != null) {
			map(getDstCondition(imvDestination), pSources, pText);
		}
	}

	private void map(MIRFeature pDestination, List<MIRElement> pSources, String pText) {
		if (pDestination == null) {
			return;
		}
		MIRFeatureMap featureMap = pDestination.getDestinationOfFeatureMap();
		if (featureMap == null || featureMap.getClassifierMap() != cm) {
			featureMap = new MIRFeatureMap();
			featureMap.setOperation(pText);
			featureMap.addDestinationFeature(pDestination);
			cm.addFeatureMap(featureMap);
		}
		for (MIRElement source : pSources) {
			if (source instanceof MIRFeature && !featureMap.containsSourceFeature((MIRFeature) source)) {
				featureMap.addSourceFeature((MIRFeature) source);
			}
		}
	}

	/** Splits SQL into its statements, or a name into its parts, at each separator outside quotes; empty pieces are dropped. */
	private static List<String> splitOutsideQuotes(String pText, char pSeparator) {
		List<String> statements = new ArrayList<String>();
		StringBuilder statement = new StringBuilder();
		char quote = 0;
		for (char character : pText.toCharArray()) {
			if (quote == 0 && character == pSeparator) {
				statements.add(statement.toString().trim());
				statement.setLength(0);
				continue;
			}
			if (quote == 0 && "'\"[`".indexOf(character) >= 0) {
				quote = character == '[' ? ']' : character;
			} else if (character == quote) {
				quote = 0;
			}
			statement.append(character);
		}
		statements.add(statement.toString().trim());
		statements.removeIf(String::isEmpty);
		return statements;
	}

	public MIRClassifierMap getOutput(MIRElementNode pNode, Collection<MIRClassifier> pSources, byte pTraverseMode) {
		return null;
	}

	public void setDstClassifier(MIRElementNode pNode) {
	}

	public MIRFeature getDstFeature(MIRClassifier pDestination, LookupOptions pOptions) {
		return null;
	}

	public MIRFeature getDstCondition(MIRClassifier pDestination) {
		return null;
	}

	public boolean isClassifierDefined(MIRClassifier pClassifier) {
		return pClassifier != null && pClassifier.getFeatureCount() > 0;
	}

	public boolean isStarCandidate(MIRFeature pFeature, boolean pReplaceAllFeatures) {
		return true;
	}

	public void setBuiltinOperation(MIROperationNode pOperation) {
	}
}
