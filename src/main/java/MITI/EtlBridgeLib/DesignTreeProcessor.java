package MITI.EtlBridgeLib;

import MITI.EtlBridgeLib.parameterProcessor.MIRParameterFinder;
import MITI.MIRException;
import MITI.messages.MIREtlBridgeLib.ETLLIB;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIROperatorNode;
import MITI.sdk.MIRStatementNode;
import MITI.sdk.MIRStoreConnection;
import MITI.util.log.MIRLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * The tree processor of design-level transformations. The parsers call back into it for store
 * connections and models, query parameters, multi-statement lineage and parse errors.
 */
public class DesignTreeProcessor extends TreeProcessor {

	/**
	 * An entry of the call stack that a bridge walks through; the library hands it on unchanged.
	 */
	public static class CallStackEntry {
	}

	/**
	 * The parameter finders pushed by the bridge; MappingExpressionParser asks each of them.
	 */
	public Stack<MIRParameterFinder> imvParameterFinder = new Stack<MIRParameterFinder>();

	/**
	 * Multi-statement lineage: when set, each later statement of a query gets its own classifier
	 * map, merged back into the map it references.
	 */
	public boolean imvMultiStatement = false;

	/**
	 * Parse errors counted per connection name, kept for the processor's lifetime. Keys are
	 * case-sensitive, so "DB" and "db" count apart.
	 */
	private HashMap<String, Integer> imvParseErrorCount = new HashMap<String, Integer>();

	public DesignTreeProcessor(MIRLogger pImvLog) {
		super(pImvLog);
	}

	/**
	 * Finds and makes the store connections and models that the parsed SQL names.
	 */
	public class ModelProcessor {

		/**
		 * The model's store connection of that name, or of the default name when the name is
		 * empty, made when missing. Traverse mode 0 registers it once as a source of the model, 1
		 * as a destination.
		 */
		public MIRStoreConnection getStoreConnection(MIRDiModel rootModel, String modelName, String defaultConnectionName, String schemaName,
				boolean create, byte traverseMode, MIRConnectedTransformation transformation, CallStackEntry callStack) {
			// A null or empty model name falls back to the default connection name.
			String connectionName = (modelName == null || modelName.isEmpty()) ? defaultConnectionName : modelName;
			MIRStoreConnection connection = rootModel.getStoreConnection(connectionName);
			// Without create, a missing connection is returned as null and nothing is registered.
			if (connection == null && create) {
				connection = new MIRStoreConnection();
				connection.setName(connectionName);
				rootModel.addStoreConnection(connection);
			}
			if (connection != null) {
				// Registers the connection at most once: only while it has no source (mode 0) or
				// destination (mode 1) mapping model yet. Any other mode registers nothing.
				if (traverseMode == 0 && connection.getSourceOfMappingModel() == null) {
					rootModel.addSourceStoreConnection(connection);
				} else if (traverseMode == 1 && connection.getDestinationOfMappingModel() == null) {
					connection.addDestinationOfMappingModel(rootModel);
				}
			}
			return connection;
		}

		/**
		 * The content's model of that name; when there is none and it is required, MIRException.
		 */
		public MIRModel getStoreModel(MIRContent content, String modelName, String connectionName, boolean required,
				MIRConnectedTransformation transformation, CallStackEntry callStack) throws MIRException {
			// A null content counts as "no model", so a required model then throws.
			MIRModel results = (content == null) ? null : content.getModel(modelName);
			if (results == null && required) {
				// The message names the object as "connection/model", e.g. "DB/ops".
				throw new MIRException(ETLLIB.ERR_UNSUPPORTED_ETL_OBJECT.getMessage(connectionName + "/" + modelName));
			}
			return (results);
		}
	}

	/**
	 * ":p" gives "p"; any other name gives "".
	 */
	public String getQueryParameterName(String name) {
		// A lone ":" gives "", because a name is required after the colon. A null name throws
		// NullPointerException.
		return ((name.length() > 1 && name.startsWith(":")) ? name.substring(1) : "");
	}

	/**
	 * "?" gives next, a numbered "?n" or ":n" gives n-1, any other name -1.
	 */
	public int getQueryParameterByPosition(String name, int next) {
		// A bare "?" takes the caller's running position unchanged; the caller advances it.
		if (name.equals("?")) {
			return (next);
		}
		if (name.matches("[?:][0-9]+")) {
			// One-based to zero-based: "?1" and ":1" give 0, and "?0" gives -1, the same as "no
			// position". A number beyond int range throws NumberFormatException.
			return (Integer.parseInt(name.substring(1)) - 1);
		}
		return (-1);
	}

	/**
	 * The map's SQL holds more than one statement: a ";" outside quotes with more SQL after it.
	 */
	public boolean isMultiStatementQuery(MIRClassifierMap cm) {
		String sql = cm.getOperation();
		char quote = 0;
		boolean separated = false;
		for (char ch : sql.toCharArray()) {
			// Inside quotes only the closing character counts, so "'a;b'" holds one statement. A
			// doubled quote closes and at once reopens.
			if (quote != 0) {
				quote = (ch == quote) ? 0 : quote;
			} else if (ch == ';') {
				separated = true;
			} else if (!Character.isWhitespace(ch)) {
				if (separated) {
					return (true);
				}
				// "[" is closed by "]"; ', " and ` are closed by themselves. Examples: "a;" and
				// "a;  " give false, "a;b" gives true.
				quote = (ch == '[') ? ']' : ("'\"`".indexOf(ch) >= 0 ? ch : 0);
			}
		}
		return (false);
	}

	public boolean isMultiStatement(MIRClassifierMap cm) {
		// Both must hold: the switch is on and the SQL really has a second statement.
		return (imvMultiStatement && isMultiStatementQuery(cm));
	}

	/**
	 * The node's name is a connection package or a store connection of its model.
	 */
	public boolean isNamespaceName(MIRElementNode node) {
		MIRModel model = node.getRootModel();
		for (Iterator<MIRStoreConnection> connections = model.getStoreConnectionIterator(); connections.hasNext();) {
			MIRStoreConnection connection = connections.next();
			// Names compare case-insensitively. A connection's own name is tested before its
			// packages.
			if (connection.getName().equalsIgnoreCase(node.getName())) {
				return (true);
			}
			for (Iterator<MIRConnectionPackage> packages = connection.getConnectionPackageIterator(); packages.hasNext();) {
				if (packages.next().getName().equalsIgnoreCase(node.getName())) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * The node only names an argument of a call: the left side of "name = value" in an operation.
	 */
	public boolean ignoreElementNode(MIRElementNode node) {
		MIRObject parent = node.getParent();
		// In "f(x = 1)", x names the argument; its "=" parent sits directly in an operation node.
		// An "=" elsewhere, as in a WHERE clause, keeps its left side.
		return (parent instanceof MIROperatorNode && "=".equals(parent.getName())
				&& ((MIROperatorNode) parent).getLeftExpressionNode() == node && parent.getParent() instanceof MIROperationNode);
	}

	/**
	 * Counts the parse errors of the connection and logs the count.
	 */
	public void storeParseErrorEntry(String connection, String systemType) {
		// The first error of a connection logs 1, and each later one logs the running total.
		int count = imvParseErrorCount.merge(connection, 1, Integer::sum);
		ETLLIB.MSG_PARSE_ERROR.log(imvLog, connection, count);
	}

	public void startStatement(MIRStatementNode statement) {
	}

	public void startParsingUnknownOperation(MIROperationNode operation) {
	}

	public void stopParsingOperation(MIROperationNode operation) {
	}

	public String getStarFeatureName(MIRClassifierMap cm, String featureName) {
		return (featureName);
	}

	public String overrideSchemaName(String schemaName, MIRConnectedTransformation transformation) {
		return (schemaName);
	}
}
