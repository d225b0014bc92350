/*
 * Stand-in for the host SDK: the expression analyzer. It hands the parsing on to JSqlParser,
 * builds the parsed tree on the map (MIRExpression, statement nodes, element, operation, operator
 * and constant nodes), and calls a subclass's callbacks for the names and calls it meets.
 */
package MITI.expression.analyzer;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConstantNode;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRExpression;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIROperatorNode;
import MITI.sdk.MIRStatementNode;
import MITI.util.log.MIRLogger;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedFromItem;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.TableFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public abstract class MIRExpressionAnalyzer {
	protected static final Consumer<CCJSqlParser> PARSER_OPTIONS = parser -> parser.withSquareBracketQuotation(true);
	private static final Set<String> BUILTIN_FUNCTIONS = new HashSet<String>(Arrays.asList("ABS", "AVG", "CAST", "CEIL",
			"CEILING", "CHARINDEX", "COALESCE", "CONCAT", "CONVERT", "COUNT", "CURRENT_DATE", "CURRENT_TIMESTAMP", "DATEADD",
			"DATEDIFF", "DAY", "DECODE", "DENSE_RANK", "EXTRACT", "FLOOR", "GETDATE", "GREATEST", "IFNULL", "INSTR", "ISNULL",
			"LEAST", "LEFT", "LEN", "LENGTH", "LOWER", "LPAD", "LTRIM", "MAX", "MIN", "MOD", "MONTH", "NOW", "NULLIF", "NVL",
			"NVL2", "POWER", "RANK", "REPLACE", "RIGHT", "ROUND", "ROW_NUMBER", "RPAD", "RTRIM", "SIGN", "SQRT", "SUBSTR",
			"SUBSTRING", "SUM", "SYSDATE", "TO_CHAR", "TO_DATE", "TO_NUMBER", "TRIM", "TRUNC", "UPPER", "YEAR"));

	protected MIRLogger imvLog;
	protected MIRClassifierMap cm;
	protected MIRFeatureMap fm;
	protected boolean imvFailed;

	public MIRExpressionAnalyzer(MIRLogger pLog, int pBytesPerStringCharacter, int pBytesPerNativeCharacter) {
		imvLog = pLog;
	}

	/** Where the nodes met go: the parent node, the data sets in scope by alias, and the elements found. */
	protected static class Scope {
		public final MIRExpressionNode imvParent;
		public final Map<String, MIRClassifier> imvClassifiers;
		public final Collection<MIRElement> imvFound;
		public final int imvPosition;
		public final boolean imvPositionBased;
		private String imvOperand = "";

		public Scope(MIRExpressionNode pParent, Map<String, MIRClassifier> pClassifiers, Collection<MIRElement> pFound, int pPosition, boolean pPositionBased) {
			imvParent = pParent;
			imvClassifiers = pClassifiers;
			imvFound = pFound;
			imvPosition = pPosition;
			imvPositionBased = pPositionBased;
		}

		public Scope under(MIRExpressionNode pParent, Collection<MIRElement> pFound) {
			return new Scope(pParent, imvClassifiers, pFound, imvPosition, imvPositionBased);
		}

		/** Attaches a new node to the parent, as its left or right operand where one is expected. */
		public <T extends MIRExpressionNode> T attach(T pNode, String pText) {
			pNode.setOriginalText(pText);
			if ("left".equals(imvOperand)) {
				((MIROperatorNode) imvParent).addLeftExpressionNode(pNode);
			} else if ("right".equals(imvOperand)) {
				((MIROperatorNode) imvParent).addRightExpressionNode(pNode);
			} else {
				imvParent.addExpressionNode(pNode);
			}
			return pNode;
		}

		/** The data sets a qualified name may refer to: the one of its alias, else all in scope. */
		public Collection<MIRClassifier> classifiers(String pQualifier) {
			MIRClassifier classifier = pQualifier == null ? null : imvClassifiers.get(pQualifier.toLowerCase());
			if (classifier != null) {
				return Collections.singletonList(classifier);
			}
			return new ArrayList<MIRClassifier>(new java.util.LinkedHashSet<MIRClassifier>(imvClassifiers.values()));
		}
	}

	/** Parses the feature map's operation as one expression; every feature found becomes its source. */
	public boolean parse(MIRFeatureMap pFeatureMap) throws MIRException {
		fm = pFeatureMap;
		cm = null;
		imvFailed = false;
		String text = fm.getOperation();
		Expression expression;
		try {
			expression = CCJSqlParserUtil.parseExpression(text, false, PARSER_OPTIONS);
		} catch (JSQLParserException e) {
			setParsingError("SYNTAX_ERROR", firstLine(e), text);
			return false;
		}
		if (fm.getExpression() != null) {
			fm.getExpression().delete();
		}
		MIRExpression tree = new MIRExpression();
		tree.addToMap(fm);
		MIRStatementNode statement = new MIRStatementNode();
		statement.setOriginalText(text);
		tree.addStatementNode(statement);
		List<MIRElement> found = new ArrayList<MIRElement>();
		walk(expression, new Scope(statement, new LinkedHashMap<String, MIRClassifier>(), found, 0, false));
		for (MIRElement element : found) {
			if (element instanceof MIRFeature && !fm.containsSourceFeature((MIRFeature) element)) {
				fm.addSourceFeature((MIRFeature) element);
			}
		}
		if (optimizeSimpleExpression() && expression instanceof Column) {
			tree.delete();
		}
		return !imvFailed;
	}

	protected static String firstLine(Exception pException) {
		String message = String.valueOf(pException.getCause() != null ? pException.getCause().getMessage() : pException.getMessage());
		return message.split("\n")[0].replaceFirst("^[\\w.]*ParseException: ", "");
	}

	protected void walk(Expression pExpression, Scope pScope) {
		pExpression.accept(new NodeBuilder(), pScope);
	}

	/** Builds a node for each name, call, operator and literal; the adapter walks through everything else. */
	private class NodeBuilder extends ExpressionVisitorAdapter<Void> {
		public <S> Void visit(Column pColumn, S pScope) {
			List<String> parts = pColumn.getTable() == null ? new ArrayList<String>() : tableParts(pColumn.getTable());
			parts.add(pColumn.getColumnName());
			Scope scope = (Scope) pScope;
			MIRElementNode node = elementNode(scope, parts, (short) 77);
			String qualifier = parts.size() > 1 ? unquoted(parts.get(parts.size() - 2)) : null;
			lookup(node, scope, scope.classifiers(qualifier));
			return null;
		}

		public <S> Void visit(JdbcParameter pParameter, S pScope) {
			return parameter(pParameter.toString(), (Scope) pScope);
		}

		public <S> Void visit(JdbcNamedParameter pParameter, S pScope) {
			return parameter(pParameter.toString(), (Scope) pScope);
		}

		public <S> Void visit(NumericBind pParameter, S pScope) {
			return parameter(pParameter.toString(), (Scope) pScope);
		}

		public <S> Void visit(UserVariable pVariable, S pScope) {
			return parameter(pVariable.toString(), (Scope) pScope);
		}

		private Void parameter(String pName, Scope pScope) {
			lookup(elementNode(pScope, Collections.singletonList(pName), (short) 77), pScope, Collections.<MIRClassifier>emptyList());
			return null;
		}

		public <S> Void visit(Function pFunction, S pScope) {
			call(pFunction, (Scope) pScope, null);
			return null;
		}

		protected <S> Void visitBinaryExpression(BinaryExpression pExpression, S pScope) {
			Scope scope = (Scope) pScope;
			MIROperatorNode operator = scope.attach(new MIROperatorNode(), pExpression.toString());
			operator.setName(pExpression.getStringExpression());
			Scope left = scope.under(operator, scope.imvFound);
			left.imvOperand = "left";
			pExpression.getLeftExpression().accept(this, left);
			Scope right = scope.under(operator, scope.imvFound);
			right.imvOperand = "right";
			pExpression.getRightExpression().accept(this, right);
			return null;
		}

		public <S> Void visit(ParenthesedSelect pSelect, S pScope) {
			walkSelect(pSelect.getSelect(), (Scope) pScope, null);
			return null;
		}

		public <S> Void visit(net.sf.jsqlparser.expression.StringValue pValue, S pScope) {
			return constant(pValue, (Scope) pScope);
		}

		public <S> Void visit(net.sf.jsqlparser.expression.LongValue pValue, S pScope) {
			return constant(pValue, (Scope) pScope);
		}

		public <S> Void visit(net.sf.jsqlparser.expression.DoubleValue pValue, S pScope) {
			return constant(pValue, (Scope) pScope);
		}

		public <S> Void visit(net.sf.jsqlparser.expression.NullValue pValue, S pScope) {
			return constant(pValue, (Scope) pScope);
		}

		private Void constant(Expression pValue, Scope pScope) {
			pScope.attach(new MIRConstantNode(), pValue.toString()).setName(pValue.toString());
			return null;
		}
	}

	/**
	 * A call: an operation node with its arguments; a call that is no SQL built-in is announced
	 * before its arguments and looked up after them.
	 */
	protected MIROperationNode call(Function pFunction, Scope pScope, String pContext) {
		List<String> parts = pFunction.getMultipartName() == null ? new ArrayList<String>(Collections.singletonList(pFunction.getName())) : pFunction.getMultipartName();
		MIROperationNode operation = pScope.attach(new MIROperationNode(), pFunction.getName());
		operation.setName(unquoted(parts.get(parts.size() - 1)));
		for (String part : parts) {
			operation.addElementNamePart(new MIRElementNamePart(unquoted(part), isQuoted(part), (short) 0));
		}
		if (pContext != null) {
			MIRExpressionAnalyzerHelper.setContext(operation, pContext);
		}
		boolean builtin = parts.size() == 1 && BUILTIN_FUNCTIONS.contains(operation.getName().toUpperCase());
		if (!builtin) {
			setUnknownOperation(operation);
		}
		List<MIRElement> found = new ArrayList<MIRElement>();
		Scope arguments = pScope.under(operation, found);
		if (pFunction.getParameters() != null) {
			for (Expression argument : pFunction.getParameters()) {
				walk(argument, arguments);
			}
		}
		if (!builtin) {
			getSrcElements(operation, found);
		}
		pScope.imvFound.addAll(found);
		return operation;
	}

	protected MIRElementNode elementNode(Scope pScope, List<String> pParts, short pDestinationElementType) {
		MIRElementNode node = pScope.attach(new MIRElementNode(), String.join(".", pParts));
		node.setName(node.getOriginalText());
		node.setDestinationElementType(pDestinationElementType);
		for (int index = 0; index < pParts.size(); index++) {
			short type = index == pParts.size() - 1 ? pDestinationElementType : 0;
			node.addElementNamePart(new MIRElementNamePart(unquoted(pParts.get(index)), isQuoted(pParts.get(index)), type));
		}
		return node;
	}

	private void lookup(MIRElementNode pNode, Scope pScope, Collection<MIRClassifier> pClassifiers) {
		List<MIRElementNamePart> parts = pNode.getElementNamePartByPosition();
		MIRElementNamePart last = parts.get(parts.size() - 1);
		getSrcElements(new LookupOptions(pNode, last.getName(), last.getQuoted(), pScope.imvPosition, pScope.imvPositionBased, false), pClassifiers, pScope.imvFound);
	}

	/** The parts of a table name as written, outermost first. */
	protected static List<String> tableParts(Table pTable) {
		List<String> parts = new ArrayList<String>(pTable.getNameParts());
		Collections.reverse(parts);
		return parts;
	}

	protected static boolean isQuoted(String pName) {
		return pName.length() > 1 && ((pName.startsWith("\"") && pName.endsWith("\"")) || (pName.startsWith("[") && pName.endsWith("]"))
				|| (pName.startsWith("`") && pName.endsWith("`")) || (pName.startsWith("'") && pName.endsWith("'")));
	}

	protected static String unquoted(String pName) {
		return isQuoted(pName) ? pName.substring(1, pName.length() - 1) : pName;
	}

	/**
	 * Walks a query: its FROM and JOIN data sets come into scope, each select item is looked up and
	 * handed to selectItem, and the WHERE, ON, GROUP BY and HAVING columns go to condition.
	 */
	protected void walkSelect(Select pSelect, Scope pScope, List<Object> pItemTargets) {
		if (pSelect instanceof SetOperationList) {
			for (Select select : ((SetOperationList) pSelect).getSelects()) {
				walkSelect(select, pScope, pItemTargets);
			}
			return;
		}
		if (pSelect instanceof ParenthesedSelect) {
			walkSelect(((ParenthesedSelect) pSelect).getSelect(), pScope, pItemTargets);
			return;
		}
		if (!(pSelect instanceof PlainSelect)) {
			return;
		}
		PlainSelect select = (PlainSelect) pSelect;
		Map<String, MIRClassifier> classifiers = new LinkedHashMap<String, MIRClassifier>();
		List<Expression> conditions = new ArrayList<Expression>();
		from(select.getFromItem(), select.getJoins(), pScope, classifiers, conditions);
		Scope scope = new Scope(pScope.imvParent, classifiers, pScope.imvFound, pScope.imvPosition, pScope.imvPositionBased);
		int position = 1;
		for (SelectItem<?> item : select.getSelectItems()) {
			Expression expression = item.getExpression();
			if (expression instanceof AllColumns && pItemTargets != null) {
				position = star((AllColumns) expression, scope, position, pItemTargets);
			} else {
				List<MIRElement> found = new ArrayList<MIRElement>();
				if (!(expression instanceof AllColumns)) {
					walk(expression, new Scope(scope.imvParent, classifiers, found, position, pScope.imvPositionBased));
				}
				if (pItemTargets != null) {
					String name = item.getAlias() != null ? item.getAlias().getName() : expression instanceof Column ? ((Column) expression).getColumnName() : "";
					// Without a column list, or without a name, the item is matched by position.
					selectItem(new LookupOptions(null, unquoted(name), isQuoted(name), position, pScope.imvPositionBased || name.isEmpty(), false), found, item.toString());
				}
				scope.imvFound.addAll(found);
				position++;
			}
		}
		if (select.getWhere() != null) {
			conditions.add(select.getWhere());
		}
		if (select.getGroupBy() != null && select.getGroupBy().getGroupByExpressionList() != null) {
			for (Object expression : select.getGroupBy().getGroupByExpressionList()) {
				conditions.add((Expression) expression);
			}
		}
		if (select.getHaving() != null) {
			conditions.add(select.getHaving());
		}
		if (!conditions.isEmpty()) {
			List<MIRElement> found = new ArrayList<MIRElement>();
			List<String> texts = new ArrayList<String>();
			for (Expression condition : conditions) {
				walk(condition, new Scope(scope.imvParent, classifiers, found, 0, false));
				texts.add(condition.toString());
			}
			if (pItemTargets != null) {
				condition(found, String.join(" AND ", texts));
			}
			scope.imvFound.addAll(found);
		}
	}

	private void from(FromItem pItem, List<Join> pJoins, Scope pScope, Map<String, MIRClassifier> pClassifiers, List<Expression> pConditions) {
		if (pItem instanceof Table) {
			List<String> parts = tableParts((Table) pItem);
			boolean file = parts.size() == 1 && parts.get(0).startsWith("'");
			MIRElementNode node = elementNode(pScope, parts, file ? (short) 209 : (short) 75);
			List<MIRElement> found = new ArrayList<MIRElement>();
			getSrcElements(new LookupOptions(node, false), Collections.<MIRClassifier>emptyList(), found);
			addClassifiers(found, pItem.getAlias() != null ? pItem.getAlias().getName() : unquoted(parts.get(parts.size() - 1)), pClassifiers);
		} else if (pItem instanceof TableFunction) {
			List<MIRElement> found = new ArrayList<MIRElement>();
			MIROperationNode operation = call(((TableFunction) pItem).getFunction(), pScope.under(pScope.imvParent, found), MIRExpressionAnalyzerHelper.CLASSIFIER_CONTEXT);
			addClassifiers(found, pItem.getAlias() != null ? pItem.getAlias().getName() : operation.getName(), pClassifiers);
		} else if (pItem instanceof ParenthesedSelect) {
			PlainSelect inner = ((ParenthesedSelect) pItem).getPlainSelect();
			if (inner != null) {
				from(inner.getFromItem(), inner.getJoins(), pScope, pClassifiers, pConditions);
				if (inner.getWhere() != null) {
					pConditions.add(inner.getWhere());
				}
			}
		} else if (pItem instanceof ParenthesedFromItem) {
			from(((ParenthesedFromItem) pItem).getFromItem(), ((ParenthesedFromItem) pItem).getJoins(), pScope, pClassifiers, pConditions);
		}
		if (pJoins != null) {
			for (Join join : pJoins) {
				from(join.getFromItem(), null, pScope, pClassifiers, pConditions);
				if (join.getOnExpressions() != null) {
					pConditions.addAll(join.getOnExpressions());
				}
			}
		}
	}

	/** Each data set found comes into scope under its alias, and becomes a source of the current map. */
	private void addClassifiers(List<MIRElement> pFound, String pAlias, Map<String, MIRClassifier> pClassifiers) {
		for (MIRElement element : pFound) {
			if (element instanceof MIRClassifier) {
				MIRClassifier classifier = (MIRClassifier) element;
				String alias = pClassifiers.containsKey(pAlias.toLowerCase()) ? pAlias.toLowerCase() + "#" + pClassifiers.size() : pAlias.toLowerCase();
				pClassifiers.put(alias, classifier);
				if (cm != null && !cm.containsSourceClassifier(classifier)) {
					cm.addSourceClassifier(classifier);
				}
			}
		}
	}

	/** A star item; returns the next position. Only a statement parser maps it. */
	protected int star(AllColumns pStar, Scope pScope, int pPosition, List<Object> pItemTargets) {
		return pPosition + 1;
	}

	/** A select item that maps into a destination column; only a statement parser maps it. */
	protected void selectItem(LookupOptions pDestination, List<MIRElement> pSources, String pText) {
	}

	/** The columns of the conditions; only a statement parser maps them. */
	protected void condition(List<MIRElement> pSources, String pText) {
	}

	/** The text of the statement holding the node. */
	public String getOriginalText(MIRExpressionNode pNode) {
		MIRObject object = pNode;
		while (object != null && !(object instanceof MIRStatementNode)) {
			object = object.getParent();
		}
		return object == null ? pNode.getOriginalText() : ((MIRStatementNode) object).getOriginalText();
	}

	public void getSrcElements(MIRElementNode pNode, Collection<MIRClassifier> pClassifiers, Collection<MIRElement> pElements) {
	}

	public void getSrcElements(LookupOptions pOptions, Collection<MIRClassifier> pClassifiers, Collection<MIRElement> pElements) {
		getSrcElements((MIRElementNode) pOptions.getNode(), pClassifiers, pElements);
	}

	public void getSrcElements(MIROperationNode pOperation, Collection<MIRElement> pElements) {
	}

	public void setUnknownOperation(MIROperationNode pOperation) {
	}

	public void startStatement(MIRStatementNode pStatement) {
	}

	public boolean optimizeSimpleExpression() {
		return false;
	}

	/** Logs the syntax error at ERROR through the analyzer's logger and fails the parse. */
	public void setParsingError(String pCode, String pDescription, String pText) {
		imvLog.log("ERROR", pCode, pDescription + " Expression text: " + pText, null);
		fail();
	}

	public void fail() {
		imvFailed = true;
	}

	/** The item whose name matches: exactly when quoted, ignoring case otherwise. */
	public MIRElement getItem(String pName, boolean pQuoted, Collection<? extends MIRElement> pItems) {
		for (MIRElement item : pItems) {
			if (pQuoted ? item.getName().equals(pName) : item.getName().equalsIgnoreCase(pName)) {
				return item;
			}
		}
		return null;
	}

	/** The features of the classifiers whose name matches, as getItem matches. */
	public Collection<MIRFeature> getFeatures(String pName, boolean pQuoted, Collection<MIRClassifier> pClassifiers) {
		List<MIRFeature> features = new ArrayList<MIRFeature>();
		for (MIRClassifier classifier : pClassifiers) {
			for (MIRFeature feature : classifier.getFeatures()) {
				if (pQuoted ? feature.getName().equals(pName) : feature.getName().equalsIgnoreCase(pName)) {
					features.add(feature);
				}
			}
		}
		return features;
	}

	/** Marks a name that was quoted, and so compares with its case. */
	public void setCollationLineageOption(MIRObject pObject, boolean pCaseSensitive) {
		if (pCaseSensitive) {
			pObject.setLineageOption(COLLATION_CASE_SENSITIVE);
		}
	}

	private static final int COLLATION_CASE_SENSITIVE = 4;
}
