/*
 * Declares a fixed catalogue of keyed message texts, each a TextLiteral bound to one shared
 * TextLiteralCollection instance created under the name "EtlBridgeLib". Static initialization runs
 * in textual order: COLLECTION is built first, then the static block creates every literal through
 * COLLECTION.new TextLiteral(key, text). Each call passes a lower-case key that mirrors the field
 * name, plus a default English text with numbered placeholders such as {0}. Callers read the
 * public static final fields; the instance itself is never exposed.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

public class EtlBridgeLibLiterals extends TextLiteralCollection {
	
    /**
     * Private so that COLLECTION stays the only instance; the super call hands the collection name
     * "EtlBridgeLib" to TextLiteralCollection.
     */
    private EtlBridgeLibLiterals() {
        super("EtlBridgeLib");
    }
    
    /**
     * Must stay declared above the static block, because static initializers run top to bottom. If
     * the block ran first, COLLECTION would still be null, and COLLECTION.new TextLiteral would
     * throw a NullPointerException during class loading.
     */
    private static TextLiteralCollection COLLECTION = new EtlBridgeLibLiterals();

    /**
     * Every field below is a blank static final, so Java requires the static block to assign each
     * one exactly once; dropping or repeating an assignment fails compilation.
     */
    public static final TextLiteralCollection.TextLiteral MSG_DBG;
    
    /**
     * Its text ends with a colon. MSG_UNDEFINED_VARIABLE renders only a name followed by an equals
     * sign, so the argument X gives "X=".
     */
    public static final TextLiteralCollection.TextLiteral MSG_UNDEFINED_VARIABLES;
    public static final TextLiteralCollection.TextLiteral MSG_UNDEFINED_VARIABLE;
    
    /**
     * The ERR_ literals each take one argument, the offending object, type or embedding, quoted in
     * the text.
     */
    public static final TextLiteralCollection.TextLiteral ERR_UNSUPPORTED_ETL_OBJECT;
    public static final TextLiteralCollection.TextLiteral ERR_UNSUPPORTED_MODEL_TYPE;
    public static final TextLiteralCollection.TextLiteral ERR_UNSUPPORTED_OPERATION_IN_TRANSFORMATION;
    public static final TextLiteralCollection.TextLiteral ERR_UNSUPPORTED_STORE_CONNECTION_TYPE;
    public static final TextLiteralCollection.TextLiteral ERR_UNSUPPORTED_EMBEDDING;
    
    /**
     * These progress literals take no arguments, except the two task messages at the end of the
     * group.
     */
    public static final TextLiteralCollection.TextLiteral MSG_STARTED_POST_PROCESSOR;
    public static final TextLiteralCollection.TextLiteral MSG_GENERATE_RT_TREE;
    public static final TextLiteralCollection.TextLiteral LOADING_CONNECTION_MODELS;
    public static final TextLiteralCollection.TextLiteral MSG_PROCESS_TRANSFORMATION_TASKS;
    public static final TextLiteralCollection.TextLiteral MSG_SUMMARIZE_ACTIVITIES;
    public static final TextLiteralCollection.TextLiteral MSG_SAVE_CONNECTION_MODELS;
    public static final TextLiteralCollection.TextLiteral MSG_SAVE_DIRECTORY_STRUCTURE;
    public static final TextLiteralCollection.TextLiteral MSG_PROCESS_DESIGN_TASK;
    public static final TextLiteralCollection.TextLiteral MSG_PROCESS_RT_TASK;
    
    public static final TextLiteralCollection.TextLiteral MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION;
    public static final TextLiteralCollection.TextLiteral WRN_UNSUPPORTED_SOURCE_COLUMN;
    public static final TextLiteralCollection.TextLiteral MSG_ORIGINAL_EXPRESSION_TEXT;
    public static final TextLiteralCollection.TextLiteral WRN_CANT_PARSE_EMPTY_PARAM;
    public static final TextLiteralCollection.TextLiteral WRN_AMBIGOUS_MAPING_ATTRIBUTE_NAME;
    public static final TextLiteralCollection.TextLiteral WRN_MISSING_MAPING_ATTRIBUTE;
    
    public static final TextLiteralCollection.TextLiteral WRN_DUPLICATE_DESIGN_CONNECTION;
    public static final TextLiteralCollection.TextLiteral MSG_PARSE_ERROR;
    public static final TextLiteralCollection.TextLiteral MSG_EMPTY_VARIABLE_VALUE;

    public static final TextLiteralCollection.TextLiteral ERR_ENCOUNTERED_EXCEPTION;

    public static final TextLiteralCollection.TextLiteral WRN_UNSUPPORTED_DB_TYPE_DEFAULT_APPLY;
    public static final TextLiteralCollection.TextLiteral WRN_CLASSIFIER_NAME_EMPTY;
    
    public static final TextLiteralCollection.TextLiteral MSG_EMPTY_DESIGN_VARIABLE_VALUE;	
    public static final TextLiteralCollection.TextLiteral MSG_CONNECTION_DETAILS;
    
    public static final TextLiteralCollection.TextLiteral ERR_EMBEDING_PROCESS;
    public static final TextLiteralCollection.TextLiteral ERR_RUNTIME_PROCESS;
    public static final TextLiteralCollection.TextLiteral MSG_REUSE_RUNTIME;
    	
    public static final TextLiteralCollection.TextLiteral MSG_PROCESS_EMBEDDING_TASK;
    public static final TextLiteralCollection.TextLiteral MSG_PROCESS_ACTIVITY_TASK;
    	
    public static final TextLiteralCollection.TextLiteral WRN_MULTISTATEMENT_QUERY;
    public static final TextLiteralCollection.TextLiteral WRN_NO_POSITION;
    public static final TextLiteralCollection.TextLiteral WRN_BY_NAME_AND_POSITION;
    
    static {
    	// The text is a bare {0}, so the single argument passes through unchanged; for example
    	// "abc" renders as "abc".
    	MSG_DBG = COLLECTION.new TextLiteral("msg_dbg", 
    			"{0}");
    	MSG_UNDEFINED_VARIABLES = COLLECTION.new TextLiteral("msg_undefined_variables", 
    			"Found undefined variables while processing [{0}]:");
    	MSG_UNDEFINED_VARIABLE = COLLECTION.new TextLiteral("msg_undefined_variable", 
    			"{0}=");
    	
    	ERR_UNSUPPORTED_ETL_OBJECT = COLLECTION.new TextLiteral("err_unsupported_etl_object", 
    			"Found unsupported object: '{0}'");
    	ERR_UNSUPPORTED_MODEL_TYPE = COLLECTION.new TextLiteral("err_unsupported_model_type", 
    			"Found unsupported store model type in content: '{0}'");
    	ERR_UNSUPPORTED_OPERATION_IN_TRANSFORMATION = COLLECTION.new TextLiteral("err_unsupported_operation_in_transformation", 
    			"Found unsupported operation in transformation: '{0}'");
    	ERR_UNSUPPORTED_STORE_CONNECTION_TYPE = COLLECTION.new TextLiteral("err_unsupported_store_connection_type", 
    			"Found store connection with unsupported type: '{0}'");
    	ERR_UNSUPPORTED_EMBEDDING = COLLECTION.new TextLiteral("err_unsupported_embedding", 
    			"Unsupported embedding '{0}'.");
    	
    	// Adding a literal means declaring a new final field above and assigning it here with a
    	// unique key; keys follow the field name in lower case.
    	MSG_STARTED_POST_PROCESSOR = COLLECTION.new TextLiteral("msg_started_post_processor", 
    			"Started ETL postprocessor.");
    	MSG_GENERATE_RT_TREE = COLLECTION.new TextLiteral("msg_generate_rt_tree", 
    			"Generating runtime tree structure.");
    	LOADING_CONNECTION_MODELS = COLLECTION.new TextLiteral("loading_connection_models", 
    			"Loading connection models.");
    	MSG_PROCESS_TRANSFORMATION_TASKS = COLLECTION.new TextLiteral("msg_process_transformation_tasks", 
    			"Processing transformation tasks.");
    	MSG_SUMMARIZE_ACTIVITIES = COLLECTION.new TextLiteral("msg_summarize_activities", 
    			"Summarizing transformation activities.");
    	MSG_SAVE_CONNECTION_MODELS = COLLECTION.new TextLiteral("msg_save_connection_models", 
    			"Saving connection models.");
    	MSG_SAVE_DIRECTORY_STRUCTURE = COLLECTION.new TextLiteral("msg_save_directory_structure", 
    			"Saving directory structure.");    	
    	MSG_PROCESS_DESIGN_TASK  = COLLECTION.new TextLiteral("msg_process_design_task", 
    			"Processing design transformation task: {0}");
    	// Argument order matters: {0} is the runtime task name and {1} is the location of the
    	// design task it is based on.
    	MSG_PROCESS_RT_TASK = COLLECTION.new TextLiteral("msg_process_rt_task", 
    			"Processing runtime transformation task: '{0}' based on design task at '{1}'");
    	
    	// Takes three arguments, the location, the parser message and the expression text. The
    	// embedded \n escapes split the rendered message into several lines, and the trailing
    	// sentence is fixed text.
    	MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION = COLLECTION.new TextLiteral("msg_failed_to_parse_design_expression", 
				"Cannot parse a design level expression in '{0}'.\nParser message: {1}\nExpression text: {2}\nThis is a design-level error and has no impact on the lineage. While design metadata often contains incomplete expressions, they will often be parsed successfully in the run-time environment where database type and all parameters are resolved.");
    	WRN_UNSUPPORTED_SOURCE_COLUMN = COLLECTION.new TextLiteral("wrn_unsupported_source_column",
				"Unsupported source attribute '{0}' in operation defined in {1}");
    	MSG_ORIGINAL_EXPRESSION_TEXT = COLLECTION.new TextLiteral("msg_original_expression_text",
				"Original expression text is: {0}");
    	WRN_CANT_PARSE_EMPTY_PARAM = COLLECTION.new TextLiteral("wrn_cant_parse_empty_param",
				"Possible reason for failure to parse the expression above is due to an empty parameter value for '{0}'.");
    	WRN_AMBIGOUS_MAPING_ATTRIBUTE_NAME = COLLECTION.new TextLiteral("wrn_ambigous_maping_attribute_name",
				"Mapping attribute name '{0}' is ambiguous in expression for {1}.");
    	WRN_MISSING_MAPING_ATTRIBUTE = COLLECTION.new TextLiteral("wrn_missing_maping_attribute",
				"Cannot resolve mapping attribute with name '{0}' in expression for {1}.");
    	WRN_DUPLICATE_DESIGN_CONNECTION = COLLECTION.new TextLiteral("wrn_duplicate_design_connection",
				"Design store '{0}' cannot be converted into connection, because connection with the same name already exists.");
    	// {1} is a count, so the arguments "Sales" and 3 render as "Connection 'Sales' encountered
    	// 3 expression parsing errors."
    	MSG_PARSE_ERROR = COLLECTION.new TextLiteral("msg_parse_error",
				"Connection '{0}' encountered {1} expression parsing errors.");
    	MSG_EMPTY_VARIABLE_VALUE = COLLECTION.new TextLiteral("msg_empty_variable_value",
				"Parameter [{0}] has been found, but with an empty value, this may affect the parsing of expressions where this variable is used.");
    	ERR_ENCOUNTERED_EXCEPTION = COLLECTION.new TextLiteral("err_encountered_exception",
				"Can not complete operation. Encountered exception: {0}");
    	// The text itself states that a default was applied, so it should be emitted only where
    	// the code has in fact fallen back to a default.
    	WRN_UNSUPPORTED_DB_TYPE_DEFAULT_APPLY = COLLECTION.new TextLiteral("wrn_unsupported_db_type_default_apply",
    			"Unsupported database connection type '{0}' was ignored. Default was applied instead.");
    	// Uses the same three-line layout as MSG_FAILED_TO_PARSE_DESIGN_EXPRESSION, but the parser
    	// message is fixed text. Only two arguments remain: {0} is the location and {1} the
    	// expression.
    	WRN_CLASSIFIER_NAME_EMPTY = COLLECTION.new TextLiteral("wrn_classifier_name_empty",
				"Cannot parse an expression in '{0}'.\nParser message: Table name cannot be empty.\nExpression text: {1}");
    	// Differs from MSG_EMPTY_VARIABLE_VALUE only in its text, which adds that lineage is not
    	// affected; choose it for design-level parameters.
    	MSG_EMPTY_DESIGN_VARIABLE_VALUE = COLLECTION.new TextLiteral("msg_empty_design_variable_value",
    			"Design level parameter [{0}] has been found, but with an empty value, this may affect the parsing of expressions where this variable is used, but will not affect the lineage that is calculated.");
    	// Takes three arguments in the fixed order connection name, store type and system type.
    	MSG_CONNECTION_DETAILS = COLLECTION.new TextLiteral("msg_connection_details",
    			"Connection: '{0}'. Store Type: '{1}'. System Type: '{2}'.");
    	ERR_EMBEDING_PROCESS = COLLECTION.new TextLiteral("err_embeding_process", 
    			"Fail to create embedding '{0}': {1}");
    	// The argument order is the runtime name first, then the embedding name.
    	ERR_RUNTIME_PROCESS = COLLECTION.new TextLiteral("err_runtime_process", 
    			"Fail to create runtime '{0}' for embedding '{1}'");
    	// {0} is the object the runtime is reused for and {1} the existing runtime that is reused.
    	MSG_REUSE_RUNTIME = COLLECTION.new TextLiteral("msg_reuse_runtime", 
    			"Runtime is reused for '{0}' using existing '{1}' because no parameters changes are detected.");
    	MSG_PROCESS_EMBEDDING_TASK = COLLECTION.new TextLiteral("msg_process_embedding_task",
    			"Processing embedded object '{0}' contnent '{1}'.");
    	MSG_PROCESS_ACTIVITY_TASK = COLLECTION.new TextLiteral("msg_process_activity_task",
    			"Processing executable content: {0}");
    	// Follows the same two-argument, three-line layout as WRN_CLASSIFIER_NAME_EMPTY, with a
    	// fixed parser message.
    	WRN_MULTISTATEMENT_QUERY = COLLECTION.new TextLiteral("wrn_multistatement_query",
    			"Cannot parse an expression in '{0}'.\nParser message: Multi-statement SQL queries not supported at this time.\nExpression text: {1}");
    	// The -1 is fixed text rather than a placeholder; only the feature name is substituted.
    	WRN_NO_POSITION = COLLECTION.new TextLiteral("wrn_no_position",
				"The feature '{0}' has lineage option: BY_POSITION but position is -1.");
    	WRN_BY_NAME_AND_POSITION = COLLECTION.new TextLiteral("wrn_by_name_and_position",
				"The feature '{0}' has lineage option: BY_POSITION and BY_NAME.");
    }
}
