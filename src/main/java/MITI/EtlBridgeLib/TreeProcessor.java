/*
 * Holds shared string constants that name transformation inputs, outputs, conditions and special
 * connections, together with helpers for processing transformation trees. The helpers cover
 * escaping text, building slash-separated references from an object's parent chain, and creating
 * variable data sets and attributes. Warning and error messages are written to the logger given to
 * the constructor. Several name and attribute lookups return an empty string or null in this
 * class. The constructor is protected, so instances are created by subclasses or within the
 * package.
 */
package MITI.EtlBridgeLib;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.messages.MIREtlBridgeLib.ETLLIB;
import MITI.sdk.MIRCallTransformation;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIREmbeddedCallStep;
import MITI.sdk.MIREmbeddedCallTransformation;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.log.MIRLogger;

public class TreeProcessor {
	public static final String BRIDGE_TRANSFORMATION_JOINER_INPUT_LEFT = "LEFT" ;
	public static final String BRIDGE_TRANSFORMATION_JOINER_INPUT_RIGHT = "RIGHT" ;
	public static final String BRIDGE_TRANSFORMATION_LOOKUP_INPUT_CONTROL = "CONTROL" ;
	public static final String BRIDGE_TRANSFORMATION_LOOKUP_INPUT_DATA = "DATA";
	public static final String BRIDGE_TRANSFORMATION_INPUT = "INPUT";
	public static final String BRIDGE_TRANSFORMATION_OUTPUT = "OUTPUT";
	public static final String BRIDGE_TRANSFORMATION_VARIABLES = "VARIABLES";
	public static final String BRIDGE_TRANSFORMATION_SEQUENCE_NEXTVAL = "NEXTVAL";
	public static final String BRIDGE_TRANSFORMATION_SEQUENCE_CURRVAL = "CURRVAL";
	public static final String BRIDGE_CONDITION_FILTER = "FILTER CONDITION";
	public static final String BRIDGE_CONDITION_SORTING = "SORTING CONDITION";
	public static final String BRIDGE_CONDITION_JOIN = "JOIN CONDITION";
	public static final String BRIDGE_CONDITION_LOOKUP = "LOOKUP CONDITION";
	public static final String BRIDGE_CONDITION_GROUPBY = "GROUP BY CONDITION";
	public static final String NATIVE_TYPE_STORED_PROCEDURE = "Stored Procedure";
	
	public static final String BRIDGE_DEFAULT_CONDITION_FILTER = "DEFAULT FILTER CONDITION";
	public static final String BRIDGE_TRANSPORT_READER_CONNECTION = "__MITI_BRIDGE_TRANSPORT_READER_CONNECTION__" ;
	public static final String BRIDGE_TRANSPORT_WRITER_CONNECTION = "__MITI_BRIDGE_TRANSPORT_WRITER_CONNECTION__" ;
	public static final String BRIDGE_UDP_WRITER_PRE_DROP = "WRITER_PRE_DROP";

	public static final String BUSINESS_RULE_DEFINITION = "__BUSINESS_RULE_DEFINITION__" ;

	public static final String RUN_TIME_NATIVE_TYPE_SUFFIX = " execution" ;

	/**
	 * Escapes every character found in metaChars by putting ch before it, while keeping existing
	 * escapes. With ch a backslash and metaChars a quote: a"b becomes a\"b, a\"b stays a\"b, a\\b
	 * stays a\\b, and a lone a\b becomes a\\b. If ch itself appears in metaChars, the first branch
	 * catches it, so every ch is prefixed.
	 */
	public static String escape(String value, char ch, String metaChars) {
		StringBuffer buffer = new StringBuffer((int) (value.length() * 1.1));
		// Marks that the previous character was an escape character that has not been written yet.
		boolean escpFlg = false;
		for (int index = 0; index < value.length(); index++) {
			char val = value.charAt(index);
			// A pending escape character is absorbed here: it is replaced by the one written
			// before the meta character, so an already-escaped meta character is not escaped
			// twice.
			if (metaChars.indexOf(val) != -1) { // Special character?
				if (escpFlg) { // Handle escape character
					buffer.append(ch).append(val);
				} else {
					buffer.append(ch).append(val);
				}
				escpFlg = false;
			} else if (val == ch) {
				// Two escape characters in a row are an existing escaped pair and are written back
				// unchanged.
				if (escpFlg) {
					buffer.append(ch).append(ch);
					escpFlg = false;
				} else {
					escpFlg = true;
				}
			} else {
				// A lone escape character before an ordinary character is doubled, so \b becomes
				// \\b.
				if (escpFlg) { // Handle escape character
					buffer.append(ch).append(ch).append(val);
				} else {
					buffer.append(val);
				}
				escpFlg = false;
			}
		}
		// A lone escape character at the very end is also doubled.
		if (escpFlg) { // End of string
			buffer.append(ch).append(ch);
		}
		return buffer.toString();
	}
	
	/**
	 * This and the next three name lookups return an empty string here, whatever node is passed.
	 */
	public String getBusinessRuleName(MIROperationNode pOperationNode) {
		return ("");
	}
	
 	public String getBusinessRuleReturnAttributeName(MIROperationNode pOperationNode) {
		return ("");
	}
	
	public String getFunctionReturnAttributeName(MIRExpressionNode pFunCall) {
		return ("");
	}
	
	public String getFunctionUpdateAttributeName(MIROperationNode pFunCall) {
 		return ("");
	}
	
	/**
	 * Returns null for any arguments.
	 */
	public MIRFeature getFunctionReturnAttribute(MIRTransformation transformation, MIRExpressionNode pFunCall) {
		MIRFeature results = null ;

 		return (results) ;
	}
	public String getTransformationTaskVariableName(MIRElement element, String variableName) {
 		String results = "" ;
 		if (variableName.startsWith("@")) {
			results = variableName ;
 		}
		return(results) ;
	}

	/**
	 * Each call creates a new data set named "Variables" and attaches it to the element according
	 * to which of the two kind checks it passes. For any other element the assert fires when
	 * assertions are enabled; otherwise null is returned.
	 */
	public MIRClassifier getVariableDataSet(MIRElement element) {
		MIRClassifier results = null ;
		if (element.isInstanceOf((short) 258)) {
			results = new MIRConnectionDataSet() ;
			results.setName("Variables");
			((MIRDiModel)element).addVariableConnectionDataSet((MIRConnectionDataSet)results);
		} else if (element.isInstanceOf((short) 320)) {
			results = new MIRTransformationDataSet() ;
			results.setName("Variables");
			((MIREmbeddedCallTransformation)element).addVariableTransformationDataSet((MIRTransformationDataSet)results);
		} else {
			assert(false) ; // Should not get here
		}
		return(results) ;
	}

	/**
	 * The new attribute is not attached to any data set; the caller must place it.
	 */
	public MIRConnectionDataAttribute getTransformationTaskVariable(String variableName) {
		MIRConnectionDataAttribute results = new MIRConnectionDataAttribute() ;
		results.setName(variableName);
		return(results) ;
	}

	/**
	 * An object that passes the 218 check gives "". Otherwise the path climbs parents until it
	 * reaches one with no parent or one passing that check, and that ancestor is left out. For C
	 * under B under A, where A has no parent, the result is "A/B/C". Objects passing the 59 check
	 * contribute their MIRBridgeLib physical name instead of getName.
	 */
	public static String getReference(MIRObject object) {
		String results = "" ;
		
		if ( object.isInstanceOf((short) 218)) {
			return(results) ;
		}
		String name = (object.isInstanceOf((short) 59) ? MIRBridgeLib.getPhysicalName(object) : object.getName()) ;
		if ((object.getParent() == null) || (object.getParent().isInstanceOf((short) 218))) {
			results = name ;
		} else {
			results = getReference(object.getParent()) + "/" + name;
		}
		return (results);
	}

	public static String getActivityStepReference(MIREmbeddedCallStep activityStep) {
		return(getReference(activityStep)) ;
	}

	public static String getStoreConnectionReference(MIRStoreConnection storeconnection) {
		return(getReference(storeconnection)) ;
	}

	public static String getTransformationTaskCallReference(MIRCallTransformation pCallTransformation) {
		return(TreeProcessor.getReference(pCallTransformation)) ;
	}

	/**
	 * The reported path is the destination classifier's for a classifier map, the destination
	 * feature's for a feature map, and "" for any other object.
	 */
	public void printAmbigousAttributeName(String attributeName, MIRObject object) {
		String objectPath = "" ;
		if (object.isInstanceOf((short) 76)) {
			objectPath = ((MIRClassifierMap) object).getDestinationClassifier().getPath();
		} else if (object.isInstanceOf((short) 78)) {
			objectPath = ((MIRFeatureMap) object).getDestinationFeature().getPath();
		}
		ETLLIB.WRN_AMBIGOUS_MAPING_ATTRIBUTE_NAME.log(imvLog, attributeName, objectPath);
	}

	/**
	 * Uses the same path selection as printAmbigousAttributeName, but logs the missing-attribute
	 * warning.
	 */
	public void printMissingAttribute(String attributeName, MIRObject object) {
		String objectPath = "" ;
		if (object.isInstanceOf((short) 76)) {
			objectPath = ((MIRClassifierMap) object).getDestinationClassifier().getPath();
		} else if (object.isInstanceOf((short) 78)) {
			objectPath = ((MIRFeatureMap) object).getDestinationFeature().getPath();
		}
		ETLLIB.WRN_MISSING_MAPING_ATTRIBUTE.log(imvLog, attributeName, objectPath);
	}
	/**
	 * Set once by the constructor and shared by every message method here; a null logger is passed
	 * through to the message calls as is.
	 */
	public MIRLogger imvLog ;
	
	protected TreeProcessor(MIRLogger pImvLog) {
		this.imvLog = pImvLog ;
	}

	public static final String THREAD_NAME = "Post-processor thread";

	/**
	 * Logs the object's own path, the given name and the map's operation text, which is "" unless
	 * the object is a classifier map or a feature map.
	 */
	public void printFailedToParseDesignExpression(String owningTransformation, String name, String expression, MIRObject object) {
		String operation = "" ;
		if (object.isInstanceOf((short) 76)) {
			operation = ((MIRClassifierMap) object).getOperation();
		} else if (object.isInstanceOf((short) 78)) {
			operation = ((MIRFeatureMap) object).getOperation() ;
		}
		String locationPath = object.getPath();
		ETLLIB.MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION.log(imvLog, locationPath, name, operation);
	}
}
