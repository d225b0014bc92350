/*
 * Defines the message catalogue of the ETL bridge library as public static final MessageLiteral
 * constants, each built from a code string, the text literal in EtlBridgeLibLiterals that has the
 * same field name, and a MessageLevel. The constants are created once, when the class initializes,
 * and are shared by every caller. No code in the class reassigns them. A separate accessor returns
 * the library tag.
 */
package MITI.messages.MIREtlBridgeLib;

import MITI.literals.EtlBridgeLibLiterals;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;

/**
 * ETLLIB constants for errors and messages
 */
public class ETLLIB { 

	/**
	 * Library tag, kept apart from the message codes below, which spell out their own ETLLIB_
	 * prefix in full.
	 */
	private static final String PREFIX = "EtlBridgeLib";
	

	/**
	 * Returns the same constant string on every call, so callers can compare it or use it as a
	 * key.
	 */
	public static String prefix() {
		return PREFIX;
	}
	
	/**
	 * Each code is ETLLIB_, then a letter, then a four-digit number. The level comes only from the
	 * third argument and is set separately from the code letter and the field-name prefix, so a
	 * new entry must choose all three together. Here D0001 pairs with DEBUG. The numbers across
	 * the entries are unique but not contiguous.
	 */
	public static final MessageLiteral MSG_DBG                                    = new MessageLiteral("ETLLIB_D0001",                  EtlBridgeLibLiterals.MSG_DBG,                                  MessageLevel.DEBUG    );
	/**
	 * The plural and singular undefined-variable messages have separate codes, I0003 and I0005,
	 * both at INFO level.
	 */
	public static final MessageLiteral MSG_UNDEFINED_VARIABLES                    = new MessageLiteral("ETLLIB_I0003",                  EtlBridgeLibLiterals.MSG_UNDEFINED_VARIABLES,                  MessageLevel.INFO    ); 
	public static final MessageLiteral MSG_UNDEFINED_VARIABLE                     = new MessageLiteral("ETLLIB_I0005",                  EtlBridgeLibLiterals.MSG_UNDEFINED_VARIABLE,                   MessageLevel.INFO     ); 
	/**
	 * These four unsupported-item errors take consecutive codes, E0007 through E0010, all at ERROR
	 * level.
	 */
	public static final MessageLiteral ERR_UNSUPPORTED_ETL_OBJECT                 = new MessageLiteral("ETLLIB_E0007",                  EtlBridgeLibLiterals.ERR_UNSUPPORTED_ETL_OBJECT,               MessageLevel.ERROR    ); 
	public static final MessageLiteral ERR_UNSUPPORTED_MODEL_TYPE                 = new MessageLiteral("ETLLIB_E0008",                  EtlBridgeLibLiterals.ERR_UNSUPPORTED_MODEL_TYPE,               MessageLevel.ERROR    ); 
	public static final MessageLiteral ERR_UNSUPPORTED_OPERATION_IN_TRANSFORMATION = new MessageLiteral("ETLLIB_E0009",                  EtlBridgeLibLiterals.ERR_UNSUPPORTED_OPERATION_IN_TRANSFORMATION, MessageLevel.ERROR    );
	public static final MessageLiteral ERR_UNSUPPORTED_STORE_CONNECTION_TYPE      = new MessageLiteral("ETLLIB_E0010",                  EtlBridgeLibLiterals.ERR_UNSUPPORTED_STORE_CONNECTION_TYPE,    MessageLevel.ERROR    );
	/**
	 * This is the only entry at FATAL level, and its code letter is F to match.
	 */
	public static final MessageLiteral ERR_UNSUPPORTED_EMBEDDING                  = new MessageLiteral("ETLLIB_F0014", EtlBridgeLibLiterals.ERR_UNSUPPORTED_EMBEDDING, MessageLevel.FATAL);
	/**
	 * The progress messages from here through MSG_SAVE_DIRECTORY_STRUCTURE use STATUS level and S
	 * codes from 0022 to 0029.
	 */
	public static final MessageLiteral MSG_STARTED_POST_PROCESSOR                 = new MessageLiteral("ETLLIB_S0022",                  EtlBridgeLibLiterals.MSG_STARTED_POST_PROCESSOR,               MessageLevel.STATUS	 );
	public static final MessageLiteral MSG_GENERATE_RT_TREE                      = new MessageLiteral("ETLLIB_S0023",                  EtlBridgeLibLiterals.MSG_GENERATE_RT_TREE,                     MessageLevel.STATUS);	 
	public static final MessageLiteral LOADING_CONNECTION_MODELS                  = new MessageLiteral("ETLLIB_S0024",                  EtlBridgeLibLiterals.LOADING_CONNECTION_MODELS,                MessageLevel.STATUS	 );
	public static final MessageLiteral MSG_PROCESS_TRANSFORMATION_TASKS           = new MessageLiteral("ETLLIB_S0026",                  EtlBridgeLibLiterals.MSG_PROCESS_TRANSFORMATION_TASKS,         MessageLevel.STATUS);
	public static final MessageLiteral MSG_SUMMARIZE_ACTIVITIES                   = new MessageLiteral("ETLLIB_S0027",                  EtlBridgeLibLiterals.MSG_SUMMARIZE_ACTIVITIES,                 MessageLevel.STATUS	);
	public static final MessageLiteral MSG_SAVE_CONNECTION_MODELS                 = new MessageLiteral("ETLLIB_S0028",                  EtlBridgeLibLiterals.MSG_SAVE_CONNECTION_MODELS,               MessageLevel.STATUS);
	public static final MessageLiteral MSG_SAVE_DIRECTORY_STRUCTURE               = new MessageLiteral("ETLLIB_S0029",                  EtlBridgeLibLiterals.MSG_SAVE_DIRECTORY_STRUCTURE,             MessageLevel.STATUS	 );
	/**
	 * Design-task and runtime-task processing messages are reported at INFO level, not at the
	 * STATUS level of the progress messages above.
	 */
	public static final MessageLiteral MSG_PROCESS_DESIGN_TASK                    = new MessageLiteral("ETLLIB_I0030",                  EtlBridgeLibLiterals.MSG_PROCESS_DESIGN_TASK,                  MessageLevel.INFO    );	
	public static final MessageLiteral MSG_PROCESS_RT_TASK                        = new MessageLiteral("ETLLIB_I0031",                  EtlBridgeLibLiterals.MSG_PROCESS_RT_TASK,                      MessageLevel.INFO    );
	/**
	 * This parse failure for a design expression is reported at DEBUG level, while MSG_PARSE_ERROR
	 * below uses ERROR.
	 */
	public static final MessageLiteral MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION        = new MessageLiteral("ETLLIB_D0032",                  EtlBridgeLibLiterals.MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION,            MessageLevel.DEBUG    	);
	public static final MessageLiteral WRN_UNSUPPORTED_SOURCE_COLUMN               = new MessageLiteral("ETLLIB_W0033",                  EtlBridgeLibLiterals.WRN_UNSUPPORTED_SOURCE_COLUMN,                     MessageLevel.WARNING  );
	public static final MessageLiteral MSG_ORIGINAL_EXPRESSION_TEXT               = new MessageLiteral("ETLLIB_I0034",                  EtlBridgeLibLiterals.MSG_ORIGINAL_EXPRESSION_TEXT,             MessageLevel.INFO    );
	/**
	 * The field name starts with WRN_, but the code letter is E and the level passed is ERROR, so
	 * this message reports as an error.
	 */
	public static final MessageLiteral WRN_CANT_PARSE_EMPTY_PARAM                 = new MessageLiteral("ETLLIB_E0037",                  EtlBridgeLibLiterals.WRN_CANT_PARSE_EMPTY_PARAM,             MessageLevel.ERROR  );	
	/**
	 * Ambiguous and missing mapping-attribute messages use adjacent codes, W0040 and W0041, at
	 * WARNING level.
	 */
	public static final MessageLiteral WRN_AMBIGOUS_MAPING_ATTRIBUTE_NAME         = new MessageLiteral("ETLLIB_W0040",                  EtlBridgeLibLiterals.WRN_AMBIGOUS_MAPING_ATTRIBUTE_NAME,             MessageLevel.WARNING  );	
	public static final MessageLiteral WRN_MISSING_MAPING_ATTRIBUTE               = new MessageLiteral("ETLLIB_W0041",                  EtlBridgeLibLiterals.WRN_MISSING_MAPING_ATTRIBUTE, MessageLevel.WARNING  );
	public static final MessageLiteral WRN_DUPLICATE_DESIGN_CONNECTION             = new MessageLiteral("ETLLIB_W0046",                  EtlBridgeLibLiterals.WRN_DUPLICATE_DESIGN_CONNECTION, MessageLevel.WARNING);
	public static final MessageLiteral MSG_PARSE_ERROR                 			  = new MessageLiteral("ETLLIB_E0050",                  EtlBridgeLibLiterals.MSG_PARSE_ERROR, MessageLevel.ERROR  );
	/**
	 * An empty variable value is reported at ERROR level here, while the design-variable case,
	 * MSG_EMPTY_DESIGN_VARIABLE_VALUE, uses DEBUG level.
	 */
	public static final MessageLiteral MSG_EMPTY_VARIABLE_VALUE                     = new MessageLiteral("ETLLIB_E0053",  EtlBridgeLibLiterals.MSG_EMPTY_VARIABLE_VALUE,                    MessageLevel.ERROR  );
	public static final MessageLiteral ERR_ENCOUNTERED_EXCEPTION                   = new MessageLiteral("ETLLIB_E0054",                EtlBridgeLibLiterals.ERR_ENCOUNTERED_EXCEPTION, MessageLevel.ERROR  );
	/**
	 * The W code letter matches the WARNING level here.
	 */
	public static final MessageLiteral WRN_UNSUPPORTED_DB_TYPE_DEFAULT_APPLY       = new MessageLiteral("ETLLIB_W0057",                 EtlBridgeLibLiterals.WRN_UNSUPPORTED_DB_TYPE_DEFAULT_APPLY, MessageLevel.WARNING  );
	public static final MessageLiteral WRN_CLASSIFIER_NAME_EMPTY                  = new MessageLiteral("ETLLIB_W0058",            EtlBridgeLibLiterals.WRN_CLASSIFIER_NAME_EMPTY,                     MessageLevel.WARNING  );
	/**
	 * This is the DEBUG-level counterpart of MSG_EMPTY_VARIABLE_VALUE, with its own code, D0059.
	 */
	public static final MessageLiteral MSG_EMPTY_DESIGN_VARIABLE_VALUE             = new MessageLiteral("ETLLIB_D0059",                EtlBridgeLibLiterals.MSG_EMPTY_DESIGN_VARIABLE_VALUE,                    MessageLevel.DEBUG	 );
	public static final MessageLiteral MSG_CONNECTION_DETAILS 							= new MessageLiteral("ETLLIB_I0070", EtlBridgeLibLiterals.MSG_CONNECTION_DETAILS, MessageLevel.INFO);
	/**
	 * The embedding and runtime processing errors use consecutive codes, E0071 and E0072, at ERROR
	 * level.
	 */
	public static final MessageLiteral ERR_EMBEDING_PROCESS 							= new MessageLiteral("ETLLIB_E0071", EtlBridgeLibLiterals.ERR_EMBEDING_PROCESS, MessageLevel.ERROR);
	public static final MessageLiteral ERR_RUNTIME_PROCESS 							= new MessageLiteral("ETLLIB_E0072", EtlBridgeLibLiterals.ERR_RUNTIME_PROCESS, MessageLevel.ERROR);
	/**
	 * Reuse of a runtime and the processing of an embedding task are both logged at DEBUG level
	 * with D codes.
	 */
	public static final MessageLiteral MSG_REUSE_RUNTIME 							= new MessageLiteral("ETLLIB_D0073", EtlBridgeLibLiterals.MSG_REUSE_RUNTIME, MessageLevel.DEBUG);
	public static final MessageLiteral MSG_PROCESS_EMBEDDING_TASK 						= new MessageLiteral("ETLLIB_D0074", EtlBridgeLibLiterals.MSG_PROCESS_EMBEDDING_TASK, MessageLevel.DEBUG);
	/**
	 * Unlike the DEBUG-level embedding task above, activity-task processing is reported at STATUS
	 * level.
	 */
	public static final MessageLiteral MSG_PROCESS_ACTIVITY_TASK 						= new MessageLiteral("ETLLIB_S0075", EtlBridgeLibLiterals.MSG_PROCESS_ACTIVITY_TASK, MessageLevel.STATUS);
	/**
	 * This entry and the two after it have S code letters but are created with WARNING level, so
	 * the level, not the letter, determines how they are reported.
	 */
	public static final MessageLiteral WRN_MULTISTATEMENT_QUERY 							= new MessageLiteral("ETLLIB_S0076", EtlBridgeLibLiterals.WRN_MULTISTATEMENT_QUERY, MessageLevel.WARNING);
	public static final MessageLiteral WRN_NO_POSITION 							= new MessageLiteral("ETLLIB_S0080", EtlBridgeLibLiterals.WRN_NO_POSITION, MessageLevel.WARNING);
	/**
	 * This is the highest code number in the catalogue, S0090.
	 */
	public static final MessageLiteral WRN_BY_NAME_AND_POSITION 							= new MessageLiteral("ETLLIB_S0090", EtlBridgeLibLiterals.WRN_BY_NAME_AND_POSITION, MessageLevel.WARNING);		
	
}
