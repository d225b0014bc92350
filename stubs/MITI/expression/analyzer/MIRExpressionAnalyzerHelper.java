/*
 * Stand-in for the host SDK: tells in which context the analyzer met a call, and gives the
 * canonical form of a name.
 */
package MITI.expression.analyzer;

import MITI.sdk.MIROperationNode;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class MIRExpressionAnalyzerHelper {
	static final String CLASSIFIER_CONTEXT = "classifier";
	static final String CALL_CONTEXT = "call";
	private static final Map<MIROperationNode, String> CONTEXTS = Collections.synchronizedMap(new WeakHashMap<MIROperationNode, String>());

	/** Records where the analyzer met the call. */
	static void setContext(MIROperationNode pOperation, String pContext) {
		CONTEXTS.put(pOperation, pContext);
	}

	/** The call stands where a data set is expected, as in FROM. */
	public static boolean isInClassifierContext(MIROperationNode pOperation) {
		return CLASSIFIER_CONTEXT.equals(CONTEXTS.get(pOperation));
	}

	/** The call is the source of an INSERT; JSqlParser refuses INSERT ... EXEC, so no call parsed here is. */
	public static boolean isInCallContext(MIROperationNode pOperation) {
		return CALL_CONTEXT.equals(CONTEXTS.get(pOperation));
	}

	/** Names keep the case they were written in, quoted or not; the parser has already removed the quotes. */
	public static String getCanonicalName(String pName, boolean pQuoted, int pDatabaseType) {
		return pName;
	}
}
