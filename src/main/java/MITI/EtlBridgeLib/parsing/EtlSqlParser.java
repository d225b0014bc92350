/*
 * Turns a parsed SQL expression tree into model objects for one connected transformation. As the
 * base parser walks a statement it calls back here to resolve tables, flat files, stored
 * procedures, variables, query parameters and columns, and to register destination classifiers and
 * features, creating objects when no match exists. setTransformation must run before parse; it
 * resets the parameter counter, the extra classifier maps and the multi-statement tracking.
 * startStatement resets the per-statement flat-file set and position flag, getOutput can replace
 * cm while parsing, and parse afterwards folds maps of extra statements into the maps they
 * reference.
 */
package MITI.EtlBridgeLib.parsing;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.EtlBridgeLib.TreeProcessor;
import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.parsers.ParserBase;
import MITI.expression.analyzer.LookupOptions;
import MITI.expression.analyzer.MIRExpressionAnalyzerHelper;
import MITI.messages.MIREtlBridgeLib.ETLLIB;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRCondition;
import MITI.sdk.MIRConnectedTransformation;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionNamespace;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRConstantNode;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDelimitedFileDescriptor;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIREmbeddedCallTransformation;
import MITI.sdk.MIRExpression;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIROperatorNode;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRStatementNode;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformationDataAttribute;
import MITI.sdk.MIRTransformationDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class EtlSqlParser extends ParserBase {
    /**
     * Name given to every condition feature created by getDstCondition; name clashes are left to
     * addFeatureUniqueName.
     */
    private static final String BRIDGE_SQL_CONDITION = "SQL CONDITION";
    /**
     * Name of the column that stands for a stored procedure's result when the call is neither in a
     * classifier context nor inside another call.
     */
    private static final String SP_RETURNVALUE = "ReturnValue";
    private DesignTreeProcessor imvTreeProcessor; // bridge
    private DesignTreeProcessor.ModelProcessor imvModelProcessor;
    /**
     * Set only by setTransformation; the lookups, classifier-map creation and getDataSet all
     * dereference it, so it must be bound before parsing starts.
     */
    protected MIRConnectedTransformation imvParsingInTransformation; // Transformation of parsing classifier map
    private String imvDefaultConnectionName; // Default connection name, model name
    private boolean imvParsingOutputIsPositionBased; // True, if need map by position
    /**
     * Index into a parameter data set's features for the next positional query parameter; reset to
     * zero in setTransformation and moved forward after each positional marker in getSrcElements.
     */
    private int imvParsingInParameterPosition; // Current parameter position
    /**
     * Chosen in setTransformation as the transformation's DiModel, or its embedded call when there
     * is no DiModel; the variable branch and the position choice in getDstFeature test its type.
     */
    private MIRElement imvTransformationOwner; // Transformation or embedded call
    private String imvStoreSystemType;
    private DesignTreeProcessor.CallStackEntry imvCallStack;
    /**
     * Number of destinations registered by setDstClassifier since setTransformation; together with
     * the text of the latest one it drives the multi-statement warning.
     */
    private int imvExpressionCount;
    private String imvExpressionText;
    /**
     * The map passed to parse: other maps of the transformation are merged toward the maps they
     * reference, and getOutput copies its sources and controls into each new map.
     */
    protected MIRClassifierMap imvFirstClassifierMap;

    /**
     * Filled by setBuiltinOperation with one new map per UNLOAD whose query and target resolve;
     * cleared in setTransformation.
     */
    protected LinkedList<MIRClassifierMap> additionClassifierMaps = new LinkedList<>();//for additon classifieMaps in case of UNLOAD
    /**
     * When set, table references resolve to data sets in this package instead of through schema
     * lookup, and columns created on those data sets take the lookup position.
     */
    private MIRConnectionDataPackage sourceFileDataPackage;
    /**
     * Flat files resolved in the current statement; startStatement clears it, and a column lookup
     * is treated as file-only when every source classifier is in this set.
     */
    private TreeSet<MIRClassifier> imvFlatFileSet = new TreeSet<>();

    /**
     * Passes the tree processor's log to the base parser; a transformation is bound only when one
     * is given, otherwise setTransformation must be called before parse.
     */
    public EtlSqlParser(DesignTreeProcessor imvTreeProcessor, DesignTreeProcessor.ModelProcessor imvModelProcessor, int connectionType, int dialectType,
                        MIRConnectedTransformation transformation, String defaultConnectionName, String imvStoreSystemType, boolean positionBased,
                        DesignTreeProcessor.CallStackEntry callStack) {
        super(imvTreeProcessor.imvLog, null, connectionType, dialectType);
        this.imvTreeProcessor = imvTreeProcessor;
        this.imvModelProcessor = imvModelProcessor;
        if (transformation != null) {
            this.setTransformation(transformation, defaultConnectionName, positionBased, callStack);
        }
        this.imvStoreSystemType = imvStoreSystemType;
    }

    /**
     * Builds a parser with no transformation bound and an empty default connection name; a
     * transformation has to be bound later through setTransformation.
     */
    public EtlSqlParser(DesignTreeProcessor processor, DesignTreeProcessor.ModelProcessor modelProcessor, int connectionType, int dialectType, String storeSystemType) {
        this(processor, modelProcessor, connectionType, dialectType, null, "", storeSystemType, false, null);
    }

    /**
     * Binds the parser to a transformation and clears every piece of per-transformation state, so
     * one parser can be reused across transformations.
     */
    public void setTransformation(MIRConnectedTransformation transformation, String defaultConnectionName, boolean positionBased,
                                  DesignTreeProcessor.CallStackEntry callStack) {
        imvParsingInTransformation = transformation;
        imvDefaultConnectionName = defaultConnectionName;
        imvParsingInParameterPosition = 0;
        // The assert below requires that the transformation has either a DiModel or an embedded
        // call.
        imvTransformationOwner = imvParsingInTransformation.getDiModel();
        if (imvTransformationOwner == null) {
            imvTransformationOwner = imvParsingInTransformation.getEmbeddedCallTransformation();
        }
        additionClassifierMaps.clear();
        imvCallStack = callStack;

        assert imvTransformationOwner != null;

        // Reset the multi-statement tracking read by setDstClassifier, the first map read by parse
        // and getOutput, and the source file package, which therefore must be set again after
        // binding.
        imvExpressionCount = 0;
        imvExpressionText = "";
        imvFirstClassifierMap = null;
        sourceFileDataPackage = null;
    }

    /**
     * Has effect only if called after setTransformation, because setTransformation clears this
     * field.
     */
    public void setSourceFileDataPackage(MIRConnectionDataPackage sourceFileDataPackage) {
        this.sourceFileDataPackage = sourceFileDataPackage;
    }


    /**
     * Returns the field itself, so a later setTransformation also empties the list the caller
     * holds.
     */
    public LinkedList<MIRClassifierMap> getAdditionClassifierMaps() {
        return additionClassifierMaps;
    }

    /**
     * Asks the tree processor about the first classifier map, whereas isMultiStatementQuery asks
     * about cm, which getOutput may have replaced.
     */
    public boolean isMultiStatement() {
        return imvTreeProcessor.isMultiStatement(imvFirstClassifierMap);
    }

    public boolean isMultiStatementQuery() {
        return imvTreeProcessor.isMultiStatementQuery(this.cm);
    }

    @Override
    public boolean parse(MIRClassifierMap classifierMap) throws MIRException {
        // Remembered before super.parse, because callbacks during parsing such as getOutput and
        // setDstClassifier read it.
        this.imvFirstClassifierMap = classifierMap;

        boolean result = super.parse(classifierMap);
        //  If SQL parser return multiple statements
        // merge the classifier maps of the other statements into the referenced ones
        if (isMultiStatement()) {
            // The maps are copied into an array first, since a merge deletes maps from the
            // transformation while the loop runs.
            for (MIRClassifierMap unknownClassifierMap : imvParsingInTransformation.getClassifierMaps().toArray(new MIRClassifierMap[imvParsingInTransformation.getClassifierMapCount()])) {
                if (unknownClassifierMap != imvFirstClassifierMap) {
                    mergeClassifierMap(unknownClassifierMap);
                }
            }
        }
        return result;
    }

    /**
     * A map can be merged only when its expression has exactly one statement, that statement
     * references exactly one expression node, the node's parent passes type check 112 and has a
     * classifier map, and the two maps do not name different destinations; a missing destination
     * on the unknown map is accepted.
     */
    protected boolean canMergeClassifierMap(MIRClassifierMap unknownClassifierMap) {
        boolean canMerge = false;
        if (unknownClassifierMap.getExpression() != null
                && unknownClassifierMap.getExpression().getStatementNodeCount() == 1) {
            MIRClassifierMap referencedClassifierMap = null;
            MIRStatementNode statementNode = unknownClassifierMap.getExpression().getStatementNodes().first();
            if (statementNode != null && statementNode.getReferencedExpressionNodeCount() == 1) {
                MIRObject parentExpression = statementNode.getReferencedExpressionNodes().first().getParent();
                if (parentExpression != null && parentExpression.isInstanceOf((short) 112)/* Expression*/) {
                    referencedClassifierMap = ((MIRExpression) parentExpression).getClassifierMap();
                    if (referencedClassifierMap != null
                            && (unknownClassifierMap.getDestinationClassifier() == null ||
                            unknownClassifierMap.getDestinationClassifier() == referencedClassifierMap.getDestinationClassifier())) {
                        canMerge = true;
                    }
                }
            }
        }
        return canMerge;
    }

    /**
     * Moves everything from an extra statement's map into the map its statement references:
     * feature maps move over, sources and controls are added without duplicates, a destination is
     * copied only when the target has none, and the extra map is deleted. Maps failing
     * canMergeClassifierMap stay as they are.
     */
    protected void mergeClassifierMap(MIRClassifierMap unknownClassifierMap) {
        if (!canMergeClassifierMap(unknownClassifierMap)) {
            return;
        }
        MIRClassifierMap referencedClassifierMap = ((MIRExpression) unknownClassifierMap.getExpression()
                .getStatementNodes().first().getReferencedExpressionNodes().first()
                .getParent()).getClassifierMap();
        // Iterates over a snapshot because removeClassifierMap detaches each feature map from the
        // collection being read.
        for (MIRFeatureMap featureMap : unknownClassifierMap.getFeatureMaps().toArray(
                new MIRFeatureMap[unknownClassifierMap.getFeatureMapCount()])) {
            // Detached first so each feature map ends up in exactly one classifier map.
            featureMap.removeClassifierMap();
            referencedClassifierMap.addFeatureMap(featureMap);
        }
        for (MIRClassifier sourceClassifier : unknownClassifierMap.getSourceClassifiers()) {
            if (!referencedClassifierMap.containsSourceClassifier(sourceClassifier)) {
                referencedClassifierMap.addSourceClassifier(sourceClassifier);
            }
        }
        for (MIRClassifier controlClassifier : unknownClassifierMap.getControlClassifiers()) {
            if (!referencedClassifierMap.containsControlClassifier(controlClassifier)) {
                referencedClassifierMap.addControlClassifier(controlClassifier);
            }
        }
        if (referencedClassifierMap.getDestinationClassifier() == null && unknownClassifierMap.getDestinationClassifier() != null) {
            referencedClassifierMap.addDestinationClassifier(unknownClassifierMap.getDestinationClassifier());
        }
        // Deleted only after its feature maps and classifiers have been copied to the referenced
        // map.
        unknownClassifierMap.delete();
    }

    /**
     * Resolves a file path to a data set in the connection namespace the path maps to; an existing
     * classifier is reused only if the current transformation already lists it, otherwise a new
     * data set is created and registered with both the namespace and the transformation.
     */
    private MIRClassifier getTextFlatFile(String path) {
        StringBuilder fileNamePart = new StringBuilder();
        String fileNameAndPath = MIRConnectionManager.getInstance().mapPath(path, false);
        boolean directoryOnly = false;
        // Trailing separators are removed and mark the path as a directory, e.g. in/data/ becomes
        // in/data with directoryOnly true; several trailing separators are all stripped.
        while (fileNameAndPath.endsWith("\\") || fileNameAndPath.endsWith("/")) {
            fileNameAndPath = fileNameAndPath.substring(0, fileNameAndPath.length() - 1);
            directoryOnly = true;
        }
        // The namespace lookup also writes the final file name into fileNamePart.
        MIRConnectionNamespace storeSchema = MIRBridgeLib.getConnectionNamespace(cm.getRootModel(), fileNameAndPath, fileNamePart);
        String fileName = fileNamePart.toString();
        MIRStoreConnection connection = MIRBridgeLib.getStoreConnection(storeSchema);
        // Loads the store model of the connection so its classifiers can be found; a MIRException
        // is only printed and the lookup carries on.
        try {
            imvModelProcessor.getStoreModel(connection.getModel().getContent(), connection.getName(), connection.getName(), false, imvParsingInTransformation, imvCallStack);
        } catch (MIRException e) {
            e.printStackTrace();
        }

        MIRClassifier textFlatFile = storeSchema.getClassifier(fileName);
        // A namespace classifier that this transformation does not list is not reused, so the
        // transformation gets a data set of its own.
        if (!imvParsingInTransformation.getConnectionDataSets().contains(textFlatFile)) {
            textFlatFile = null;
        }
        if (textFlatFile == null && imvParsingInTransformation != null) {
            textFlatFile = new MIRConnectionDataSet();
            textFlatFile.setName(fileName);
            storeSchema.addClassifier(textFlatFile);
            imvParsingInTransformation.addConnectionDataSet((MIRConnectionDataSet) textFlatFile);
            // A delimited file descriptor is added only when the transformation has none yet.
            if (imvParsingInTransformation.getFlatFileDescriptor() == null) {
                imvParsingInTransformation.addFlatFileDescriptor(new MIRDelimitedFileDescriptor());
            }
        }
        if (textFlatFile != null && directoryOnly) {
            // path pointed to a directory
            textFlatFile.setLineageOption(16384);
        }
        return textFlatFile;
    }

    public void setBuiltinOperation(MIROperationNode node) {
        // Acts only for database type 21 and operation text UNLOAD: reads the SELECT and TO
        // arguments, strips their enclosing characters and, when both are long enough and resolve,
        // adds a map whose operation is the query text and whose destination is the flat file for
        // the target path.
        if (getDatabaseType() == 21 && "UNLOAD".equalsIgnoreCase(node.getOriginalText())) {
            // try to read source and destination
            if (additionClassifierMaps == null) {
                additionClassifierMaps = new LinkedList<>();
            }
            MIRClassifierMap classifierMap = new MIRClassifierMap();
            MIRExpressionNode node1 = getParameter(node, "SELECT", 0);
            MIRExpressionNode node2 = getParameter(node, "TO", 1);
            if (node1 != null && node2 != null && node1.getOriginalText().length() >= 3 && node2.getOriginalText().length() >= 3) { // at least 3, e.g. 'x'
                // Drops the first and last characters and then every backslash, so the argument
                // text 'a\'b' gives a'b.
                classifierMap.setOperation(node1.getOriginalText().substring(1, node1.getOriginalText().length() - 1).replace("\\", ""));
                MIRClassifier text = getTextFlatFile(node2.getOriginalText().substring(1, node2.getOriginalText().length() - 1));
                // we need rebuild classifier map
                if (text != null && !classifierMap.getOperation().isEmpty() && this.cm.getTransformation() != null) {
                    // Add classifier map
                    additionClassifierMaps.add(classifierMap);
                    // The map is attached only if the path resolved to a file, the query text is
                    // not empty and cm belongs to a transformation; otherwise it is dropped.
                    this.cm.getTransformation().addClassifierMap(classifierMap);
                    classifierMap.addDestinationClassifier(text);
                }
            }
        }
    }

    public void getSrcElements(MIRElementNode elementNode, Collection<MIRClassifier> sourceClassifiers,
                               Collection<MIRElement> srcElements) {
        // Wraps the node in LookupOptions with false as the second argument and uses the general
        // lookup.
        getSrcElements(new LookupOptions(elementNode, false), sourceClassifiers, srcElements);
    }

    /**
     * Resolves one element reference into model elements appended to srcElements, choosing by the
     * node's destination element type: 75 resolves a table data set, 209 a flat file by path, 77 a
     * column, variable or query parameter; any other type is expected to be 24 and adds nothing.
     * Several branches create the missing data set or attribute instead of failing.
     */
    public void getSrcElements(LookupOptions options, Collection<MIRClassifier> sourceClassifiers,
                               Collection<MIRElement> srcElements) {
        MIRElementNode node = (MIRElementNode) options.getNode();
        // Skip element nodes ignored by the tree processor
        if (imvTreeProcessor.ignoreElementNode(node)) {
            return;
        }
        MIRDiModel model = (MIRDiModel) node.getRootModel();
        // The last name part decides the quoting used when setting collation options; the list is
        // expected to be non-empty.
        List<MIRElementNamePart> namePartList = node.getElementNamePartByPosition();
        MIRElementNamePart lastNamePart = namePartList.get(namePartList.size() - 1);
        boolean quoted = lastNamePart != null && lastNamePart.getQuoted();
        if (node.getDestinationElementType() == 75) {
            MIRConnectionDataSet dataSet = null;
            try {
                // A configured source file package takes precedence over resolving the name
                // through schema and connection.
                if (sourceFileDataPackage != null) {
                    dataSet = getDataSet(sourceFileDataPackage, lastNamePart.getName(), false);
                    // Unless the transformation's query is position based, the data set gets
                    // option 8192, which columns later created on it copy.
                    if (!imvParsingInTransformation.getPositionBasedQuery()) {
                        dataSet.setLineageOption(8192);
                    }
                } else {
                    dataSet = getDataSet(node, (byte) 0);
                }
            } catch (MIRException e) {
                ETLLIB.ERR_ENCOUNTERED_EXCEPTION.log(e.getMessage());
            }
            // An unresolved or unnamed data set logs WRN_CLASSIFIER_NAME_EMPTY and calls fail();
            // an unnamed one is also deleted from the model.
            if (dataSet == null || dataSet.getName().isEmpty()) {
                ETLLIB.WRN_CLASSIFIER_NAME_EMPTY.log(cm.getPath(true), cm.getOperation());
                fail();
                if (dataSet != null) {
                    dataSet.delete();
                }
                return;
            }
            setCollationLineageOption(dataSet, quoted);
            srcElements.add(dataSet);

        } else if (node.getDestinationElementType() == 209) {
            // The lookup name is read as a file path; resolved files are remembered for this
            // statement so later column references can be matched against them.
            MIRClassifier textFlatFile = getTextFlatFile(options.getName());
            if (textFlatFile != null) {
                imvFlatFileSet.add(textFlatFile);
                srcElements.add(textFlatFile);
            }
        } else if (node.getDestinationElementType() == 77) {

            // Starts false for an empty source list, so a column with no sources takes the
            // non-file path below.
            boolean allSourceClassifiersAreFlatFiles = !sourceClassifiers.isEmpty();
            for (MIRClassifier sourceClassifier : sourceClassifiers) {
                allSourceClassifiersAreFlatFiles &= imvFlatFileSet.contains(sourceClassifier);
            }
            if (allSourceClassifiersAreFlatFiles) {
                // only file
                String featureName = MIRExpressionAnalyzerHelper.getCanonicalName(options.getName(), options.isQuoted(), getDatabaseType());
                List<MIRFeature> srcFeatureList = new LinkedList<>();
                // A star lookup takes, from each source, the first feature carrying option 256,
                // the option set on star columns elsewhere in this class.
                if (options.hasStar()) {
                    for (MIRClassifier sourceClassifier : sourceClassifiers) {
                        for (MIRFeature feature : sourceClassifier.getFeatures()) {
                            if (feature.hasLineageOption(256)) {
                                srcFeatureList.add(feature);
                                break;
                            }
                        }
                    }
                } else if (options.isPositionBased()) {
                    // Match columns by position
                    for (MIRClassifier sourceClassifier : sourceClassifiers) {
                        MIRFeature positionFeature = getFeatureByPosition(sourceClassifier, options.getPosition());
                        if (positionFeature != null) {
                            srcFeatureList.add(positionFeature);
                        }
                    }
                } else {
                    srcFeatureList.addAll(getFeatures(featureName, options.isQuoted(), sourceClassifiers));
                }
                // Nothing matched, so a placeholder with option 512, an undefined type and the
                // lookup position is added to every source; an unnamed one is named by its
                // position, e.g. position 7 gives 007.
                if (srcFeatureList.isEmpty()) {
                    if (featureName.isEmpty()) {
                        featureName = String.format("%03d", options.getPosition());
                    }
                    // Option 1 is set on the new columns only when more than one source passes
                    // type check 254.
                    boolean needFileMap = sourceClassifiers.stream().
                            filter(sourceClassifier -> sourceClassifier.isInstanceOf((short) 254)).count() > 1;
                    for (MIRClassifier sourceClassifier : sourceClassifiers) {
                        MIRFeature newFeature = new MIRConnectionDataAttribute();
                        newFeature.setLineageOption(512);
                        newFeature.addType(MIRTypeLib.getUndefinedBaseType(model));
                        newFeature.setPosition((short) options.getPosition());
                        newFeature.setName(featureName);
                        sourceClassifier.addFeatureUniqueName(newFeature);
                        setCollationLineageOption(newFeature, options.isQuoted());
                        if (needFileMap) newFeature.setLineageOption(1);
                        srcFeatureList.add(newFeature);
                    }
                }
                srcElements.addAll(srcFeatureList);

            } else {
                // Not a file-only source: the name is tried in order as a task variable, a
                // positional query parameter, a named query parameter and finally a column.
                String fileName = node.getName();

                // /Transformation Task Parameters
                String variableName = imvTreeProcessor.getTransformationTaskVariableName(imvTransformationOwner, fileName);
                String parameterName = imvTreeProcessor.getQueryParameterName(fileName);
                int parameterPosition = imvTreeProcessor.getQueryParameterByPosition(fileName, imvParsingInParameterPosition);

                // A variable resolves to an attribute of the owner's variable data set, taken from
                // the owner or, if it has none, from the tree processor; the attribute is created
                // under a lock on first use.
                if (!variableName.isEmpty()) {
                    if (imvTransformationOwner.isInstanceOf((short) 258)) {
                        MIRClassifier ediDataSet = ((MIRDiModel) imvTransformationOwner).getVariableConnectionDataSet();
                        if (ediDataSet == null) {
                            ediDataSet = imvTreeProcessor.getVariableDataSet(imvTransformationOwner);
                        }
                        if (ediDataSet != null) {
                            synchronized (ediDataSet) {//only one thread might execute this statements
                                MIRConnectionDataAttribute variableAttribute = (MIRConnectionDataAttribute) ediDataSet.getFeature(variableName);
                                if (variableAttribute == null) {
                                    variableAttribute = new MIRConnectionDataAttribute();
                                    variableAttribute.setName(variableName);
                                    ediDataSet.addFeature(variableAttribute);
                                }
                                assert variableAttribute != null;
                                setCollationLineageOption(variableAttribute, quoted);
                                srcElements.add(variableAttribute);
                            }
                        }
                    } else if (imvTransformationOwner.isInstanceOf((short) 320)) {
                        // For an owner passing type check 320 the same is done with the embedded
                        // call's variable transformation data set.
                        MIRClassifier parameterDataSet = ((MIREmbeddedCallTransformation) imvTransformationOwner).getVariableTransformationDataSet();
                        if (parameterDataSet == null) {
                            parameterDataSet = imvTreeProcessor.getVariableDataSet(imvTransformationOwner);
                        }
                        if (parameterDataSet != null) {
                            synchronized (parameterDataSet) {//only one thread might execute this statements
                                MIRTransformationDataAttribute variableAttribute = (MIRTransformationDataAttribute) parameterDataSet.getFeature(variableName);
                                if (variableAttribute == null) {
                                    variableAttribute = new MIRTransformationDataAttribute();
                                    variableAttribute.setName(variableName);
                                    parameterDataSet.addFeature(variableAttribute);
                                }
                                assert variableAttribute != null;
                                setCollationLineageOption(variableAttribute, quoted);
                                srcElements.add(variableAttribute);
                            }
                        }
                    }

                } else if (parameterPosition >= 0) {
                    // The tree processor receives the running counter and returns the position to
                    // use; the counter then moves past it, so if the processor returns the counter
                    // unchanged three markers take parameter attributes 0, 1 and 2.
                    imvParsingInParameterPosition = parameterPosition;
                    // Empty variable name and index scrolling

                    // /Find the matching column in Query Parameters
                    for (MIRClassifier sourceClassifier : cm.getSourceClassifiers()) {
                        if (sourceClassifier.isInstanceOf((short) 256)) {
                            MIRTransformationDataSet parameterDataSet = (MIRTransformationDataSet) sourceClassifier;
                            if (parameterDataSet.getParent() == imvParsingInTransformation) {
                                List<MIRFeature> parameterAttributes = parameterDataSet.getFeatureByPosition();
                                if (imvParsingInParameterPosition < parameterAttributes.size()) {
                                    MIRFeature parameterAttribute = parameterAttributes.get(imvParsingInParameterPosition);
                                    if (parameterAttribute != null) {
                                        setCollationLineageOption(parameterAttribute, quoted);
                                        srcElements.add(parameterAttribute);
                                    }
                                }
                            }
                        }
                    }

                    imvParsingInParameterPosition++;
                } else if (!parameterName.isEmpty()) {

                    // /Find the matching column in Query Parameters
                    boolean matchFound = false;
                    // Named parameters are searched among control classifiers first and among
                    // source classifiers only when that finds nothing; the first match ends each
                    // search.
                    for (MIRClassifier classifier : cm.getControlClassifiers()) {
                        if (!classifier.isInstanceOf((short) 256)) continue;

                        MIRTransformationDataSet parameterDataSet = (MIRTransformationDataSet) classifier;
                        if (parameterDataSet.getParent() != imvParsingInTransformation) continue;
                        MIRFeature transDataAttr = parameterDataSet.getFeature(parameterName);
                        if (transDataAttr != null) {
                            setCollationLineageOption(transDataAttr, quoted);
                            srcElements.add(transDataAttr);
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound) {
                        for (MIRClassifier sourceClassifier : cm.getSourceClassifiers()) {
                            if (!sourceClassifier.isInstanceOf((short) 256)) continue;

                            MIRTransformationDataSet parameterDataSet = (MIRTransformationDataSet) sourceClassifier;
                            if (parameterDataSet.getParent() != imvParsingInTransformation) continue;
                            MIRFeature transDataAttr = parameterDataSet.getFeature(parameterName);
                            if (transDataAttr != null) {
                                setCollationLineageOption(transDataAttr, quoted);
                                srcElements.add(transDataAttr);
                                break;
                            }
                        }
                    }

                } else {
                    // Column reference: use the column name part
                    String columnName = lastNamePart.getName();
                    // The first name part whose source element type is 77 overrides the last part
                    // as the column name.
                    for (MIRElementNamePart namePart : namePartList) {
                        if (namePart.getSourceElementType() == 77) {
                            columnName = namePart.getName();
                            break;
                        }
                    }
                    // Inside a star expression, a parent passing type check 107 and named *, the
                    // tree processor maps the column name.
                    if (node.getParent().isInstanceOf((short) 107) && node.getParent().getName().equals("*")) {
                        columnName = imvTreeProcessor.getStarFeatureName(cm, columnName);
                    }
                    boolean positionName = false;
                    // An unnamed column in a position-based lookup is named by its position padded
                    // to three digits, e.g. 12 gives 012, and flagged so a created column gets
                    // option 512.
                    if (columnName.isEmpty() && options.isPositionBased()) {
                        columnName = String.format("%03d", options.getPosition());
                        positionName = true;
                    }
                    // Still unnamed: logs WRN_UNSUPPORTED_SOURCE_COLUMN and adds nothing.
                    if (columnName.isEmpty()) {
                        ETLLIB.WRN_UNSUPPORTED_SOURCE_COLUMN.log(imvTreeProcessor.imvLog, columnName, imvParsingInTransformation.getPath());
                        return;
                    }
                    boolean columnFound = false;
                    // DataStage ORCHESTRATE.<column> in UPDATE/INSERT refers to the single source classifier
                    if (!columnFound && imvTreeProcessor != null && cm != null && sourceClassifiers != null
                            && (cm.getOperation().toUpperCase().trim().startsWith("UPDATE")
                            || cm.getOperation().toUpperCase().trim().startsWith("INSERT"))
                            && sourceClassifiers.size() == 1 && cm.getSourceClassifierCount() == 1
                            && imvTreeProcessor.getClass().getName().contains("IbmDataStageImport")
                            && namePartList.size() == 2
                            && namePartList.get(0).toString().startsWith("ORCHESTRATE")) {
                        MIRFeature sourceFeature = cm.getSourceClassifiers().first().getFeature(columnName);
                        if (sourceFeature != null) {
                            setCollationLineageOption(sourceFeature, quoted);
                            srcElements.add(sourceFeature);
                            columnFound = true;
                        }
                    }
                    // Every source classifier in which getItem finds the name contributes its
                    // feature, so a name present in several sources adds several features.
                    if (!columnFound) {
                        for (MIRClassifier sourceClassifier : sourceClassifiers) {
                            MIRFeature sourceFeature = (MIRFeature) getItem(columnName, quoted, sourceClassifier.getFeatures());
                            if (sourceFeature != null) {
                                columnFound = true;
                                setCollationLineageOption(sourceFeature, quoted);
                                srcElements.add(sourceFeature);
                            }
                        }
                    }
                    // No source has the column, so it is created on each source passing type check
                    // 254; each classifier is locked while it is changed.
                    if (!columnFound) {
                        boolean needFileMap = sourceClassifiers.stream().
                                filter(sourceClassifier -> sourceClassifier.isInstanceOf((short) 254)).count() > 1;
                        for (MIRClassifier sourceClassifier : sourceClassifiers) {
                            synchronized (sourceClassifier) {//only one thread might execute this statements
                                if (sourceClassifier.getNativeType().equals(TreeProcessor.NATIVE_TYPE_STORED_PROCEDURE)) {
                                    // drop position based placeholder columns
                                    for (Object featureObject : sourceClassifier.getFeatures().toArray()) {
                                        MIRFeature feature = (MIRFeature) featureObject;
                                        if (feature.hasLineageOption(512)) {
                                            feature.delete();
                                        }
                                    }
                                }
                                // Looked up again inside the lock and after placeholders may have
                                // been dropped, so an existing column is not added twice.
                                if (getItem(columnName, quoted, sourceClassifier.getFeatures()) == null) {
                                    if (sourceClassifier.isInstanceOf((short) 254)) {
                                        MIRFeature newFeature = new MIRConnectionDataAttribute();
                                        newFeature.setName(columnName);
                                        if (needFileMap) newFeature.setLineageOption(1);
                                        // A column on a data set from the source file package
                                        // takes the lookup position and copies option 8192 from
                                        // its data set; elsewhere only position-named columns get
                                        // the position and option 512.
                                        if (sourceFileDataPackage != null && ((MIRConnectionDataSet) sourceClassifier)
                                                .getConnectionDataPackage() == sourceFileDataPackage) {
                                            if (((MIRConnectionDataSet) sourceClassifier).hasLineageOption(8192)) {
                                                newFeature.setLineageOption(8192);
                                            }
                                            newFeature.setPosition((short) options.getPosition());
                                        } else if (options.isPositionBased() && positionName) {
                                            newFeature.setPosition((short) options.getPosition());
                                            newFeature.setLineageOption(512);
                                        }
                                        sourceClassifier.addFeature(newFeature);
                                        columnFound = true;
                                        setCollationLineageOption(newFeature, quoted);
                                        srcElements.add(newFeature);
                                    } else if (sourceClassifiers.size() == 1) {
                                        ETLLIB.WRN_UNSUPPORTED_SOURCE_COLUMN.log(imvTreeProcessor.imvLog, columnName, imvParsingInTransformation.getPath());
                                    }
                                }
                            }
                        }
                    }
                    // Last resort: an attribute of this transformation's parameter data sets with
                    // the same name.
                    if (!columnFound) {
                        for (MIRClassifier sourceClassifier : cm.getSourceClassifiers()) {
                            if (!sourceClassifier.isInstanceOf((short) 256)) continue;

                            MIRTransformationDataSet parameterDataSet = (MIRTransformationDataSet) sourceClassifier;
                            if (parameterDataSet.getParent() != imvParsingInTransformation) continue;
                            MIRFeature transDataAttr = parameterDataSet.getFeature(columnName);
                            if (transDataAttr != null) {
                                setCollationLineageOption(transDataAttr, quoted);
                                srcElements.add(transDataAttr);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Destination element type 24 is accepted but contributes no source elements.
            assert node.getDestinationElementType() == 24;
        }
    }

    /**
     * Finds or creates the model's store connection named after the file, sets store type 2 and
     * system type FILE, and registers it as a source connection unless it already is the source of
     * a mapping model.
     */
    private MIRStoreConnection getFileConnection(MIRDiModel model, String fileName) {
        MIRStoreConnection fileConnection = model.getStoreConnection(fileName);
        if (fileConnection == null) {
            fileConnection = new MIRStoreConnection();
            fileConnection.setName(fileName);
            model.addStoreConnection(fileConnection);
        }
        fileConnection.setStoreType((byte) 2);
        fileConnection.setSystemType("FILE");
        if (fileConnection.getSourceOfMappingModel() == null) {
            model.addSourceStoreConnection(fileConnection);
        }
        return fileConnection;
    }

    /**
     * Returns the first placeholder column with option 512 at the given position, or null; columns
     * at that position without the option are passed over.
     */
    private MIRFeature getFeatureByPosition(MIRClassifier sourceClassifier, int position) {
        for (MIRFeature feature : sourceClassifier.getFeatures()) {
            if (feature.hasLineageOption(512) && feature.getPosition() == position) {
                return feature;
            }
        }
        return null;
    }

    /**
     * The tree processor is told about a non-null unknown operation before the base parser handles
     * it; a null operation reaches only the base parser.
     */
    @Override
    public void setUnknownOperation(MIROperationNode operationNode) {
        if (operationNode != null) {
            imvTreeProcessor.startParsingUnknownOperation(operationNode);
        }
        super.setUnknownOperation(operationNode);
    }

    /**
     * Finds an operation argument by name, from NAME = value arguments, or by position. Each slot
     * index counts all expression nodes, but only = nodes whose right side is a constant or
     * element fill a slot. Once any argument has a named left side, positional lookup is off and
     * an unmatched name gives null. Example: arguments SELECT = 'q' and TO = 'p' return 'p' for
     * TO.
     */
    public MIRExpressionNode getParameter(MIROperationNode operation, String parameterName, int parameterPosition) {
        int parameterIndex = 0;
        boolean hasParameterByName = false;
        MIRExpressionNode[] parameterByPosition = new MIRExpressionNode[operation.getExpressionNodeCount()];
        for (MIRExpressionNode parameter : operation.getExpressionNodeByPosition()) {
            if (parameter instanceof MIROperatorNode && ("=").equals(parameter.getName())) {
                MIRExpressionNode expression = ((MIROperatorNode) parameter).getRightExpressionNode();
                if (expression instanceof MIRConstantNode || expression instanceof MIRElementNode) {
                    parameterByPosition[parameterIndex] = expression;
                }
                MIRExpressionNode operand = ((MIROperatorNode) parameter).getLeftExpressionNode();
                if (operand != null && !operand.getName().isEmpty()) {
                    if (operand.getName().equals(parameterName)) {
                        return parameterByPosition[parameterIndex];
                    }
                    hasParameterByName = true;
                }
            }
            parameterIndex++;
        }
        // Negative or too large positions, or any named argument, give null; a slot belonging to a
        // non = argument is null as well.
        if (hasParameterByName || parameterPosition < 0 || parameterByPosition.length <= parameterPosition) {
            return null;
        }
        return parameterByPosition[parameterPosition];
    }


    /**
     * Handles a procedure call: the tree processor is always told the operation ended, but lineage
     * is built only for database type 2, where the procedure becomes a stored procedure data set
     * added to srcElements and to the sources of cm.
     */
    public void getSrcElements(MIROperationNode operation, Collection<MIRElement> srcElements) {
        if (operation == null) return;
        imvTreeProcessor.stopParsingOperation(operation);
        if (getDatabaseType() != 2) return;

        try {
            StringBuilder procedureName = new StringBuilder();
            MIRConnectionPackage directory = getDataSetSchema(operation, procedureName, (byte) 1);

            MIRClassifier storedProcedure = getDataSet(directory, procedureName.toString(), true);

            synchronized (storedProcedure) {//only one thread might execute this statements

                srcElements.add(storedProcedure);
                MIRClassifier destClassifier = cm.getDestinationClassifier();
                if (!cm.containsSourceClassifier(storedProcedure)) {
                    cm.addSourceClassifier(storedProcedure);
                }

                // A call in a classifier or call context feeds the destination's columns; any
                // other call only yields a return value column.
                boolean returnValue = MIRExpressionAnalyzerHelper.isInClassifierContext(operation) || MIRExpressionAnalyzerHelper.isInCallContext(operation);

                if (!returnValue) {
                    // EXEC PROCEDURE (purge_files ('parm1')) WITH RESUME;
                    // EXECUTE PROCEDURE proc();
                    MIRFeature returnValueColumn = storedProcedure.getFeature(SP_RETURNVALUE);
                    // The return value column is created on first use at position 1 with option
                    // 512, and it replaces everything in srcElements so the call maps to it alone.
                    if (returnValueColumn == null) {
                        returnValueColumn = new MIRConnectionDataAttribute();
                        returnValueColumn.setName(SP_RETURNVALUE);
                        returnValueColumn.setPosition((short) 1);
                        returnValueColumn.setLineageOption(512);
                    }
                    storedProcedure.addFeatureUniqueName(returnValueColumn);
                    srcElements.clear();
                    srcElements.add(returnValueColumn);
                    return;

                }
                // Each destination column without an incoming feature map gets a procedure column
                // copied from it and a new feature map in cm from that column to the destination
                // column.
                for (MIRFeature item : destClassifier.getFeatures()) {
                    if (item.getDestinationOfFeatureMap() != null) continue;
                    MIRFeature procedureColumn = new MIRConnectionDataAttribute();
                    procedureColumn.setFrom(item);
                    storedProcedure.addFeatureUniqueName(procedureColumn);
                    MIRFeatureMap featureMap = item.getDestinationOfFeatureMap();
                    if (featureMap == null) {
                        featureMap = new MIRFeatureMap();
                        featureMap.addDestinationFeature(item);
                        featureMap.addSourceFeature(procedureColumn);
                        cm.addFeatureMap(featureMap);

                    } else {
                        if (!featureMap.containsSourceFeature(procedureColumn)) {
                            featureMap.addSourceFeature(procedureColumn);
                        }
                    }
                }
            }
        } catch (MIRException e) {
            // A MIRException is logged through BLIB.DBG_DEBUG; whatever was added before it stays
            // in place.
            BLIB.DBG_DEBUG.log(e, "Fail to processing operation node");
        }
    }


    /**
     * Adds a new condition feature to the destination on every call; the '_' argument is passed to
     * addFeatureUniqueName for resolving clashes with existing names.
     */
    public MIRFeature getDstCondition(MIRClassifier destClassifier) {
        MIRCondition condition;
        synchronized (destClassifier) {//only one thread might execute this statements

            condition = new MIRCondition();
            condition.setName(BRIDGE_SQL_CONDITION);
            destClassifier.addFeatureUniqueName(condition, '_');
        }
        return condition;
    }


    /**
     * Only traverse mode 2 starts a new output: a fresh map is added to the transformation with
     * the current destination and the first map's sources and controls, becomes cm, gets its
     * destination from the node and takes the node's text as operation. Other modes return null
     * and change nothing.
     */
    public MIRClassifierMap getOutput(MIRElementNode node, Collection<MIRClassifier> srcElements, byte traverseMode) {
        MIRClassifierMap newClassifierMap = null;
        if (traverseMode == 2) {
            newClassifierMap = new MIRClassifierMap();
            imvParsingInTransformation.addClassifierMap(newClassifierMap);
            // copy classifiers
            if (cm.getDestinationClassifier() != null) {
                newClassifierMap.addDestinationClassifier(cm.getDestinationClassifier());
            }
            for (MIRClassifier classifier : imvFirstClassifierMap.getSourceClassifiers()) {
                newClassifierMap.addSourceClassifier(classifier);
            }
            for (MIRClassifier classifier : imvFirstClassifierMap.getControlClassifiers()) {
                newClassifierMap.addControlClassifier(classifier);
            }
            // Must happen before setDstClassifier, which reads and sets the destination of cm.
            cm = newClassifierMap;
            // register destination
            setDstClassifier(node);
            // set operation
            cm.setOperation(getOriginalText(node));
        }
        return newClassifierMap;
    }


    /**
     * Registers the node's table as the destination of cm. When the current destination is missing
     * or fails type check 254, it is replaced by the data set found or created for the node; a
     * destination passing that check is renamed in place instead. MIRExceptions are logged, not
     * thrown.
     */
    public void setDstClassifier(MIRElementNode node) {
        try {


            StringBuilder classifierName = new StringBuilder("");
            MIRConnectionPackage schema = getDataSetSchema(node, classifierName, (byte) 1);
            MIRClassifier destClassifier = cm.getDestinationClassifier();//MIRConnectionDataSet
            if (destClassifier == null || !destClassifier.isInstanceOf((short) 254)) {
                MIRConnectionDataSet edidataSet = getDataSet(node, (byte) 1);
                if (edidataSet != null) {
                    if (edidataSet != destClassifier && destClassifier != null) {// if not the same EDI has been find and other was create -> remove the create & use existing one
                        cm.removeDestinationClassifier();
                    }
                    cm.addDestinationClassifier(edidataSet);
                }
            } else {

                // Renaming needs a name; an empty one logs WRN_CLASSIFIER_NAME_EMPTY, calls fail()
                // and skips the multi-statement tracking.
                if (classifierName.toString().isEmpty()) {
                    ETLLIB.WRN_CLASSIFIER_NAME_EMPTY.log(cm.getPath(true), cm.getOperation());
                    fail();
                    return;
                }
                destClassifier.setName(classifierName.toString());
                destClassifier.setPhysicalName("");
                if (((MIRConnectionDataSet) destClassifier).getConnectionDataPackage() == null && schema != null) {// Added to schema even if does not exists
                    schema.addClassifier(destClassifier);
                }
            }

            // Warns when parsing that the tree processor does not count as multi-statement
            // registers a second destination with different text, e.g. destinations a then b warn
            // on b, while a then a does not.
            if (!isMultiStatement() && !imvExpressionText.equals(getOriginalText(node)) && imvExpressionCount > 0) {
                String unsupportedSQL = getOriginalText(node);
                ETLLIB.WRN_MULTISTATEMENT_QUERY.log(imvParsingInTransformation.getPath(false), unsupportedSQL);
            }

            imvExpressionText = getOriginalText(node);
            imvExpressionCount++;
        } catch (MIRException e) {
            ETLLIB.ERR_ENCOUNTERED_EXCEPTION.log(e.getMessage());
        }
    }


    /**
     * Finds or creates the output column for a lookup, holding the output classifier's lock
     * because columns may be added; star lookups and other lookups take separate paths.
     */
    public MIRFeature getDstFeature(MIRClassifier outputClassifier, LookupOptions parserOptions) {
        synchronized (outputClassifier) {
            String columnName = parserOptions.getName();
            int columnPosition = parserOptions.getPosition();
            if (parserOptions.hasStar()) {
                MIRFeature feature = null;
                // A star lookup reuses a column at the same position or one carrying option 256;
                // otherwise it adds a column with option 256 named after the lookup or *, except
                // on classifiers passing type check 256, which give null.
                String starName = columnName != null && !columnName.isEmpty() ? columnName : "*";
                for (MIRFeature column : outputClassifier.getFeatures()) {
                    if (column.getPosition() == columnPosition || column.hasLineageOption(256)) {
                        feature = column;
                        break;
                    }
                }
                if (feature == null && !outputClassifier.isInstanceOf((short) 256)) {
                    feature = new MIRConnectionDataAttribute();
                    feature.setName(starName);
                    feature.setLineageOption(256);
                    // update
                    outputClassifier.addFeatureUniqueName(feature);
                }
                return feature;
            } else {
                // Owners passing type check 238 follow each lookup's own position flag; all others
                // use the flag taken from the transformation in startStatement.
                boolean positionBased =
                        imvTransformationOwner != null && imvTransformationOwner.isInstanceOf((short) 238)
                                ? parserOptions.isPositionBased()
                                : imvParsingOutputIsPositionBased;
                MIRFeature feature;
                // Position-based order: a column at the same position, then, only on classifiers
                // passing type check 254, one whose physical name equals the lookup name, then a
                // new column at that position.
                if (positionBased) {
                    for (MIRFeature column : outputClassifier.getFeatures()) {
                        if (column.getPosition() == columnPosition) {
                            return column;
                        }
                    }
                    if (!outputClassifier.isInstanceOf((short) 254)) {
                        return null;
                    }
                    for (MIRFeature column : outputClassifier.getFeatures()) {
                        if (MIRBridgeLib.getPhysicalName(column).equals(columnName)) {
                            return column;
                        }
                    }
                    feature = new MIRConnectionDataAttribute();
                    feature.setPosition((short) columnPosition);
                    // A position-based lookup names the new column with a colon and its position
                    // and marks it with option 512, e.g. position 3 gives :3.
                    if (parserOptions.isPositionBased()) {
                        feature.setLineageOption(512);
                        columnName = "" + ':' + columnPosition;
                    }
                    feature.setName(columnName);
                    outputClassifier.addFeature(feature);
                } else {

                    // Name-based order: a column found by getItem; otherwise a new column, but
                    // only on classifiers passing type check 254, and null elsewhere.
                    feature = (MIRFeature) getItem(columnName, parserOptions.isQuoted(), outputClassifier.getFeatures());
                    if (feature == null && outputClassifier.isInstanceOf((short) 254)) {
                        feature = new MIRConnectionDataAttribute();
                        feature.setPosition((short) columnPosition);
                        if (parserOptions.isPositionBased()) {
                            feature.setLineageOption(512);
                            columnName = "" + ':' + columnPosition;
                            // For position-based lookups an existing column at the same position
                            // is returned rather than creating a second one.
                            MIRFeature positionColumn = MIRBridgeLib.getFeatureByPosition(outputClassifier, feature.getPosition());
                            if (positionColumn != null) {
                                return positionColumn;
                            }
                        }
                        feature.setName(columnName);
                        // Do not create duplicates for position based columns
                        if (parserOptions.isPositionBased()) {
                            outputClassifier.addFeatureUniqueName(feature);
                        } else {
                            outputClassifier.addFeature(feature);
                        }
                    }

                }

                return feature;
            }
        }
    }

    /**
     * True when bit 0x200, which equals 512, is set in the feature's lineage options.
     */
    private boolean isPositionBased(MIRFeature feature) {
        return (feature.getLineageOptions() & 0x200) == 512;
    }

    /**
     * Null gives false, and so does a classifier with no features unless the parent of cm passes
     * type check 238. Otherwise the result is true, and when no feature carries option 512 or 256
     * a * column with option 256 is added, a query column for query tables.
     */
    public boolean isClassifierDefined(MIRClassifier traversedClassifier) {
        if (traversedClassifier == null) return false;

        if (traversedClassifier.getFeatureCount() == 0 && !cm.getParent().isInstanceOf((short) 238)) {
            return false;
        } else {
            for (MIRFeature feature : traversedClassifier.getFeatures()) {
                if (isPositionBased(feature) || feature.hasLineageOption(256)) {
                    return true;
                }
            }
            MIRFeature feature = traversedClassifier instanceof MIRQueryTable ? new MIRQueryColumn() : new MIRConnectionDataAttribute();
            feature.setName("*");
            feature.setLineageOption(256);
            traversedClassifier.addFeature(feature);
            return true;
        }
    }

    /**
     * Order matters: the tree processor sees the statement first, the position flag is taken from
     * the transformation before the base parser starts, and the flat files of the previous
     * statement are then forgotten.
     */
    @Override
    public void startStatement(MIRStatementNode statement) {
        imvTreeProcessor.startStatement(statement);
        imvParsingOutputIsPositionBased = imvParsingInTransformation.getPositionBasedQuery();
        super.startStatement(statement);
        imvFlatFileSet.clear();
    }

    /**
     * True for any column that fails type check 84; the flag argument does not affect the result.
     */
    public boolean isStarCandidate(MIRFeature cachedColumn, boolean replaceAllFeatures) {
        return !cachedColumn.isInstanceOf((short) 84);
    }

    /**
     * For models whose content passes type check 278 the error goes only to the tree processor's
     * printFailedToParseDesignExpression. Otherwise the base parser records it, the description is
     * logged as original text when it differs from the operation and is not empty, and an error
     * entry is stored for the default connection and store system type.
     */
    @Override
    public void setParsingError(String code, String description, String details) {
        String expressionText = cm.getOperation();
        String origText = cm.getDescription();
        MIRContent content = imvTransformationOwner.getRootModel().getContent();
        if (content != null && content.isInstanceOf((short) 278)) {
            imvTreeProcessor.printFailedToParseDesignExpression(code, description, details, cm);
            return;
        }
        super.setParsingError(code, description, details);

        if (!expressionText.equals(origText)
                && !origText.isEmpty()) {
            ETLLIB.MSG_ORIGINAL_EXPRESSION_TEXT.log(imvTreeProcessor.imvLog, origText);
        }
        imvTreeProcessor.storeParseErrorEntry(imvDefaultConnectionName, imvStoreSystemType);
    }

    /**
     * Splits the node's name parts from the right into element, schema and model, e.g. conn.dbo.T
     * gives model conn, schema dbo and the canonical form of T, while dbo.T keeps the default
     * connection name. The element name goes into fileName and the schema package is found or
     * created on the resolved connection.
     */
    private MIRConnectionPackage getDataSetSchema(MIRExpressionNode expressionNode, StringBuilder fileName, byte traverseMode) throws MIRException {
        List<MIRElementNamePart> nameParts = null;
        if (expressionNode instanceof MIRElementNode) {
            nameParts = ((MIRElementNode) expressionNode).getElementNamePartByPosition();
        } else if (expressionNode instanceof MIROperationNode) {
            nameParts = ((MIROperationNode) expressionNode).getElementNamePartByPosition();
        } else {
            // Only element and operation nodes provide name parts.
            throw new IllegalArgumentException();
        }
        int namePartIndex = nameParts.size() - 1;
        MIRDiModel rootModel = (MIRDiModel) expressionNode.getRootModel();
        MIRElementNamePart namePart = nameParts.get(namePartIndex--);
        String elementName = MIRExpressionAnalyzerHelper.getCanonicalName(namePart.getName(), namePart.getQuoted(), getDatabaseType());
        String schemaName = "";
        String modelName = imvDefaultConnectionName;
        boolean schemaQuoted = false;
        if (namePartIndex >= 0) {
            namePart = nameParts.get(namePartIndex--);
            schemaName = namePart.getName();
            schemaQuoted = namePart.getQuoted();
            // For database type 1 a schema part starting with @ is taken as the model name and the
            // schema stays empty, e.g. @link.T gives model @link.
            if (getDatabaseType() == 1 && schemaName.startsWith("@")) {
                modelName = schemaName;
                schemaName = "";
            } else {
                if (namePartIndex >= 0) {
                    modelName = nameParts.get(namePartIndex--).getName();
                }
            }
        }
        // When the tree processor overrides the schema, its first dotted part and that part's
        // quoting are used; an override with no parts leaves the parsed schema.
        String overrideName = imvTreeProcessor.overrideSchemaName(schemaName, imvParsingInTransformation);
        if (schemaName != null && !schemaName.equals(overrideName)) {
            NameParser.NamePart[] overrideNameParts = NameParser.parse(overrideName);
            if (overrideNameParts.length > 0) {
                schemaName = overrideNameParts[0].name;
                schemaQuoted = overrideNameParts[0].quoted;
            }
        }
        MIRStoreConnection connection = imvModelProcessor.getStoreConnection(rootModel, modelName, imvDefaultConnectionName, schemaName, true, traverseMode, imvParsingInTransformation, imvCallStack);
        // Overwrites the caller's buffer rather than appending to it.
        fileName.replace(0, fileName.length(), elementName);
        return getConnectionPackage(connection, schemaName, schemaQuoted);
    }

    private MIRConnectionDataSet getDataSet(MIRElementNode node, byte traverseMode) throws MIRException {
        StringBuilder fileName = new StringBuilder();
        MIRConnectionPackage directory = getDataSetSchema(node, fileName, traverseMode);

        return getDataSet(directory, fileName.toString(), false);
    }

    /**
     * Same split as the node version, but over a path string parsed by NameParser, which must
     * yield at least one part. quotedFile is read and written: if already set the file name stays
     * quoted, else it takes the last part's quoting. An empty model part falls back to the default
     * connection name.
     */
    public MIRConnectionPackage getDataSetSchema(MIRDiModel rootModel, String fileNameAndPath, StringBuilder fileName,
                                                 AtomicBoolean quotedFile, byte traverseMode) throws MIRException {
        int index = 0;
        NameParser.NamePart[] nameParts;
        nameParts = NameParser.parse(fileNameAndPath);
        index = nameParts.length - 1;
        NameParser.NamePart namePart = nameParts[index--];
        if (!quotedFile.get()) {
            quotedFile.set(namePart.quoted);
        }
        String elementName = MIRExpressionAnalyzerHelper.getCanonicalName(namePart.name, quotedFile.get(), getDatabaseType());
        String schemaName = "";
        String modelName = imvDefaultConnectionName;
        boolean schemaQuoted = false;
        if (index >= 0) {
            namePart = nameParts[index--];
            schemaName = namePart.name;
            schemaQuoted = namePart.quoted;
            if (getDatabaseType() == 1 && schemaName.startsWith("@")) {
                modelName = schemaName;
                schemaName = "";
            } else if (index >= 0) {
                modelName = nameParts[index--].name;
            }
        }
        String overrideName = imvTreeProcessor.overrideSchemaName(schemaName, imvParsingInTransformation);
        if (schemaName != null && !schemaName.equals(overrideName)) {
            NameParser.NamePart[] overrideNameParts = NameParser.parse(overrideName);
            if (overrideNameParts.length > 0) {
                schemaName = overrideNameParts[0].name;
                schemaQuoted = overrideNameParts[0].quoted;
            }
        }
        MIRStoreConnection connection = imvModelProcessor.getStoreConnection(rootModel, modelName.isEmpty() ? imvDefaultConnectionName : modelName, imvDefaultConnectionName, schemaName, true, traverseMode, imvParsingInTransformation, imvCallStack);
        fileName.replace(0, fileName.length(), elementName);
        return getConnectionPackage(connection, schemaName, schemaQuoted);
    }

    /**
     * Reuses a data set of this transformation only when the name matches exactly and it lies in
     * the very same package object; otherwise creates one, marks stored procedures through the
     * native type, and registers it with the transformation and the package.
     */
    public MIRConnectionDataSet getDataSet(MIRConnectionDataPackage directory, String fileName, boolean isStoredProcedure) {
        for (MIRConnectionDataSet dataSet : imvParsingInTransformation.getConnectionDataSets()) {
            if (dataSet.getName().equals(fileName) && dataSet.getConnectionDataPackage() == directory) {
                return dataSet;
            }
        }
        MIRConnectionDataSet dataSet = new MIRConnectionDataSet();
        dataSet.setName(fileName);
        dataSet.setNativeType(isStoredProcedure ? TreeProcessor.NATIVE_TYPE_STORED_PROCEDURE : "");
        imvParsingInTransformation.addConnectionDataSet(dataSet);
        directory.addClassifier(dataSet);
        return dataSet;
    }

    /**
     * Looks up the schema package under its canonical name on the connection, creating and
     * attaching it when missing.
     */
    private MIRConnectionPackage getConnectionPackage(MIRStoreConnection connection, String schemaName, boolean schemaQuoted) {
        schemaName = MIRExpressionAnalyzerHelper.getCanonicalName(schemaName, schemaQuoted, getDatabaseType());
        MIRConnectionPackage schema = connection.getConnectionPackage(schemaName);
        if (schema == null) {
            schema = new MIRConnectionPackage();
            schema.setName(schemaName);
            connection.addConnectionPackage(schema);
        }
        return schema;
    }

    /**
     * Returns null whatever the arguments.
     */
    protected MIRDataPackage getDataPackage(String imdModel, String fileName, boolean caseSensitive, boolean allowOverride) {
        return null;
    }

    /**
     * Splits dotted names into parts, keeping a dot inside quotes as part of the name and
     * recording whether each part was quoted.
     */
    public static class NameParser {
        public static class NamePart {
            final String name;
            final boolean quoted;

            private NamePart(String name, boolean quoted) {
                this.name = name;
                this.quoted = quoted;
            }

            @Override
            public String toString() {
                return "NamePart [name=" + name + ", quoted=" + quoted + "]";
            }
        }

        /**
         * Parallel arrays: the opening quote at an index pairs with the closing quote at the same
         * index, so [ closes with ].
         */
        private static final char[] openQuotes = {'\"', '\'', '[', '`'};
        private static final char[] closingQuotes = {'\"', '\'', ']', '`'};
        private static final char delimiter = '.';

        /**
         * Null gives null and an empty string an empty array. A quote opens only as the first
         * character of a part, and control characters before a part are skipped. Example:
         * x."a.b".y gives x, a.b quoted, and y. A trailing dot adds no empty last part, but a
         * leading dot gives an empty first part.
         */
        public static NamePart[] parse(String fileName) {
            if (fileName == null) {
                return null;
            }
            List<NamePart> parts = new ArrayList<NamePart>();
            int index = 0;
            char closingQuote = 0;
            char[] chars = fileName.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // index equal to i means c is the first character of the current part.
                if (index == i) {
                    if (c < ' ') {
                        index++;
                        continue;
                    }
                    closingQuote = getClosingQuote(c);
                    // The opening quote is skipped here so the same character cannot close the
                    // quote it just opened.
                    if (closingQuote > 0) continue;
                }
                // Inside quotes dots are ignored until the matching closing quote; an unclosed
                // quote keeps the rest of the string in one part.
                if (closingQuote > 0 && c == closingQuote) closingQuote = 0;
                if (c == delimiter && closingQuote == 0) {
                    parts.add(getNamePart(fileName, index, i));
                    index = i + 1;
                }
            }
            if (index < fileName.length()) {
                parts.add(getNamePart(fileName, index, fileName.length()));
            }
            return parts.toArray(new NamePart[parts.size()]);
        }

        /**
         * Trims the slice before looking at quotes, so surrounding spaces go, e.g. " [a b] " gives
         * a b, quoted.
         */
        private static NamePart getNamePart(String fileName, int start, int end) {
            String namePart = fileName.substring(start, end).trim();
            if (namePart.length() > 0) {
                char closingQuote = getClosingQuote(namePart.charAt(0));
                // Quotes are stripped only when the trimmed part both starts with an opening quote
                // and ends with its matching closing quote, a lone quote character not counting;
                // otherwise the text is kept as is and marked unquoted.
                if (closingQuote > 0 && namePart.length() > 1 && namePart.charAt(namePart.length() - 1) == closingQuote) {
                    return new NamePart(namePart.substring(1, namePart.length() - 1), true);
                }
            }
            return new NamePart(namePart, false);
        }

        /**
         * Returns the closing quote matching an opening quote character, or 0 when the character
         * opens no quote.
         */
        private static char getClosingQuote(char ch) {
            for (int index = 0; index < openQuotes.length; index++) {
                if (ch == openQuotes[index]) return closingQuotes[index];
            }
            return 0;
        }
    }

    /**
     * Passes straight through to the base parser's implementation.
     */
    @Override
    public void setCollationLineageOption(MIRObject imObject, boolean caseSensitive) {
        super.setCollationLineageOption(imObject, caseSensitive);
    }
}
