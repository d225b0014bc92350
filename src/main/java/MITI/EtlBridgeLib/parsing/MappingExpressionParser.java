package MITI.EtlBridgeLib.parsing;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.EtlBridgeLib.parameterProcessor.MIRParameterFinder;
import MITI.MIRException;
import MITI.expression.analyzer.LookupOptions;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIRParameterDefinition;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryFilter;
import MITI.sdk.MIRQueryJoin;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRSqlQuery;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformationDataSet;
import MITI.sdk.util.ObjectCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Class MappingExpressionParser.
 */
public class MappingExpressionParser extends MIRExpressionAnalyzer {

	/** The imv processor. */
	private DesignTreeProcessor imvProcessor = null;
	
	/** The imv direct features. */
	private ArrayList<MIRFeature> imvDirectFeatures = new ArrayList<MIRFeature>();
	
	/** The imv direct classifier features. */
	private ArrayList<MIRFeature> imvDirectClassifierFeatures = new ArrayList<MIRFeature>();
	
	/** The imv available features. */
	private ArrayList<MIRFeature> imvAvailableFeatures = new ArrayList<MIRFeature>();

	/**
	 * Instantiates a new mapping expression parser.
	 *
	 * @param imvProcessor the imv processor
	 * @param bytesPerStringCharacter the bytes per string character
	 * @param bytesPerNativeCharacter the bytes per native character
	 */
	public MappingExpressionParser(DesignTreeProcessor imvProcessor, int bytesPerStringCharacter, int bytesPerNativeCharacter) {

		super(imvProcessor.imvLog, bytesPerStringCharacter, bytesPerNativeCharacter);

		this.imvProcessor = imvProcessor;
	}

	/*
	 * (non-Javadoc)
	 * @see MITI.expression.analyzer.MIRExpressionAnalyzer#parse(MITI.sdk.MIRFeatureMap)
	 */
	@Override
	public boolean parse(MIRFeatureMap featureMap) throws MIRException {

		// The lists are renewed for each feature map, so features found for one map are never
		// reused for the next.
		imvDirectFeatures           = new ArrayList<MIRFeature>();
		imvDirectClassifierFeatures = new ArrayList<MIRFeature>();
		imvAvailableFeatures        = new ArrayList<MIRFeature>();

		return super.parse(featureMap);
	}
	
	/**
	 * Collect classifiers.
	 *
	 * @param queryJoin the query join
	 * @param classifiers the classifiers
	 */
	public void collectClassifiers(MIRQueryJoin queryJoin, ArrayList<MIRClassifier> classifiers) {

		// A table on a side is added directly; otherwise that side's nested join is searched. Leaf
		// tables end up in order from left to right.
		if(queryJoin.getLeftQueryTable() != null)
			classifiers.add(queryJoin.getLeftQueryTable());
		else if(queryJoin.getLeftQueryJoin() != null)
			collectClassifiers(queryJoin.getLeftQueryJoin(), classifiers);

		if(queryJoin.getRightQueryTable() != null)
			classifiers.add(queryJoin.getRightQueryTable());
		else if(queryJoin.getRightQueryJoin() != null)
			collectClassifiers(queryJoin.getRightQueryJoin(), classifiers);
	}
	
	/**
	 * Prepare feature lists.
	 */
	private void prepareFeatureLists() {

		for(MIRFeature sourceFeature : fm.getSourceFeatures())
			this.imvDirectFeatures.add(sourceFeature);

		for(MIRFeature controlFeature : fm.getControlFeatures())
			if(!this.imvDirectFeatures.contains(controlFeature))
				this.imvDirectFeatures.add(controlFeature);

		for(MIRClassifier sourceClassifier : fm.getClassifierMap().getSourceClassifiers())
			for(MIRFeature classifierFeature : sourceClassifier.getFeatures())
				this.imvDirectClassifierFeatures.add(classifierFeature);

		//Also obtain Classifier/Columns from Filter destinationFeature
		MIRFeature destinationFeature = fm.getDestinationFeature();
		if (destinationFeature != null && 
			destinationFeature.isInstanceOf((short)333)) {
			MIRQueryTable sourceQueryTable = ((MIRQueryFilter)destinationFeature).getSourceQueryTable();
			if (sourceQueryTable != null) {
				for(MIRFeature classifierFeature : sourceQueryTable.getFeatures()) {
					if(!this.imvDirectClassifierFeatures.contains(classifierFeature)) {
						this.imvDirectClassifierFeatures.add(classifierFeature);
					}
				}
			}
		}
		
		//Add control classifier features
		for(MIRClassifier controlClassifier : fm.getClassifierMap().getControlClassifiers()) {
			
			for(MIRFeature classifierFeature : controlClassifier.getFeatures())
				if(!this.imvDirectClassifierFeatures.contains(classifierFeature))
					this.imvDirectClassifierFeatures.add(classifierFeature);
		}

		MIRClassifier classifier = fm.getClassifierMap().getSourceClassifiers().first();

		MIRQueryJoin lastQueryJoin = null;

		// Join queries can be nested which is reflected in parsing the joins into binary tree structures.
		if(classifier != null && classifier.isInstanceOf((short)243)) {

			// The join tree is climbed from the first source table through the LeftOf and RightOf
			// links, preferring LeftOf. The topmost join reached is lastQueryJoin, the root of the
			// nested binary tree.
			MIRQueryJoin queryJoin = ((MIRQueryTable)classifier).getLeftOfQueryJoin();

			if(queryJoin == null) {
				queryJoin = ((MIRQueryTable)classifier).getRightOfQueryJoin();
			}
			while(queryJoin != null) {
				lastQueryJoin = queryJoin;
				if(queryJoin.getLeftOfQueryJoin() != null) {
					queryJoin = queryJoin.getLeftOfQueryJoin();
				}
				else {
					queryJoin = queryJoin.getRightOfQueryJoin();
				}
			}
		}

		MIRObject parent = fm.getParent();

		// This walk assumes that some ancestor is of type 218 or 318. If no such ancestor exists,
		// the walk reaches a null parent and getParent throws.
		while(parent.isInstanceOf((short)218) == false && parent.isInstanceOf((short)318) == false) {
			parent = parent.getParent();
		}

		ArrayList<MIRClassifier>classifiers = new ArrayList<MIRClassifier>();
		
		if(lastQueryJoin != null) {
			
			// With a join tree, only the tables at its leaves supply the available features.
			collectClassifiers(lastQueryJoin, classifiers);
		}
		else {
			
			ObjectCollector oc = new ObjectCollector(new short[] { 243 });
			
			oc.collect(parent);
			
			for(MIRClassifier objClassifier : oc.getObjects()) {

				for(MIRClassifierMap objClassifierMap : objClassifier.getSourceOfClassifierMaps()) {

					MIRClassifier dstClassifier = objClassifierMap.getDestinationClassifier();
					
					if(dstClassifier != null && dstClassifier.isInstanceOf((short)335)) {
					
						// The flag takes the result from the first feature-map destination found
						// that is not of type 84. If that destination belongs to a classifier of
						// type 335, the map's destination replaces objClassifier.
						boolean bLookupConcat = false;
						
						firstDestination:
						for(MIRFeature objFeature : objClassifier.getFeatures()) {
							
							for(MIRFeatureMap objFeatureMap : objFeature.getSourceOfFeatureMaps()) {
								
								MIRFeature dstFeature = objFeatureMap.getDestinationFeature();
								
								if(dstFeature != null && dstFeature.isInstanceOf((short)84) == false) {
									
									if(dstFeature.getClassifier().isInstanceOf((short)335)) {
										
										bLookupConcat = true;
										
										break firstDestination;
									}
									else {
										
										bLookupConcat = false;
										
										break firstDestination;
									}
								}
							}
						}
						
						if(bLookupConcat) {
							
							objClassifier = dstClassifier;
							
							break;
						}
					}
				}
				
				classifiers.add(objClassifier);
			}
		}
		
		// A SQL query parent also exposes its variable data set as available features.
		if(parent.isInstanceOf((short)318)) {
			MIRTransformationDataSet tds = ((MIRSqlQuery)parent).getVariableTransformationDataSet();
			if(tds != null) {
				classifiers.add(tds); 
			}
		}
		
		for(int i = 0; i < classifiers.size(); i++) {
			
			for(MIRFeature accessibleFeature : classifiers.get(i).getFeatures()) {
				
				this.imvAvailableFeatures.add(accessibleFeature);
			}
		}
	}

	/**
	 * Find feature.
	 *
	 * @param elementNode the element node
	 * @param srcFeatureName the src feature name
	 * @param srcClassifierName the src classifier name
	 * @param srcSchemaName the src schema name
	 * @param srcDbName the src db name
	 * @param featuresToSearch the features to search
	 * @param elementMap the element map
	 * @return the MIR feature
	 */
	private MIRFeature findFeature(MIRElementNode elementNode, String srcFeatureName,
			String srcClassifierName, String srcSchemaName, String srcDbName,
			ArrayList<MIRFeature> featuresToSearch, Collection<MIRElement> elementMap) {
		
		MIRFeature 	result = null;
		boolean		bPrintErr = false;
		for(MIRFeature feature : featuresToSearch) {
			
			MIRClassifier 			classifier 		= (feature != null)? feature.getClassifier() : null;
			MIRConnectionPackage 	connectionPackage 	= (classifier != null)? (MIRConnectionPackage)classifier.getNamespace() : null;
			MIRStoreConnection 		storeConnection = ((connectionPackage != null))? connectionPackage.getStoreConnection() : null;
			String 					featureName 	= (feature != null)? feature.getName() : "";
			String 					classifierName 	= (classifier != null)? classifier.getName() : "";
			String 					schemaName 		= ((connectionPackage != null))? connectionPackage.getName() : "";
			String 					dbName 			= (storeConnection != null)? storeConnection.getName() : "";
			boolean 				bFeatureFound 	= false;	

			// A bare feature name counts as a match here only when the feature's classifier is of
			// type 256. Features of any other classifier are left to customMatchCondition.
			if(srcDbName.isEmpty() &&				//DB name not qualified
				srcSchemaName.isEmpty() &&			//Schema name not qualified
				srcClassifierName.isEmpty() &&  	//Classifier name not qualified but
				srcFeatureName.equals(featureName))	//feature name matches
			{
				if(classifier != null && classifier.isInstanceOf((short)256)) {
					bFeatureFound = true;
				}
				else {
					bFeatureFound = false;
				}
			}
			else if((srcDbName.isEmpty() || srcDbName.equals(dbName)) &&	//DB name qualified or not
					(srcSchemaName.isEmpty() || srcSchemaName.equals(schemaName)) && // schema name qualified or not
					(srcClassifierName.isEmpty() || srcClassifierName.equals(classifierName)) && // classifier name either not qualified or matches
					(srcFeatureName.isEmpty() ||srcFeatureName.equals(featureName)))
			{
				bFeatureFound = true;
			}
			
			if(bFeatureFound == false) {
				bFeatureFound = customMatchCondition(feature, srcFeatureName, srcClassifierName, srcSchemaName, srcDbName);
			}
				
			if(bFeatureFound) {
				
				// When more than one feature matches, the ambiguity is reported once per call. The
				// last match is returned, but every match is added to elementMap.
				if(result != null) {
					
					if(!bPrintErr) {
						
						imvProcessor.printAmbigousAttributeName(elementNode.getName(), fm);
						
						bPrintErr = true;
					}
				}
				
				result = feature;

				elementMap.add(feature);
			}
		}

		return result;
	}

	/**
	 * Custom match condition.
	 *
	 * @param feature the feature
	 * @param srcFeatureName the src feature name
	 * @param srcClassifierName the src classifier name
	 * @param srcSchemaName the src schema name
	 * @param srcDbName the src db name
	 * @return true, if successful
	 */
	protected boolean customMatchCondition(MIRFeature feature, String srcFeatureName, String srcClassifierName, String srcSchemaName, String srcDbName) {
		
		// This is a hook for subclasses; returning false adds no extra matches.
		return false;
	}
	
	/**
	 * On new query table.
	 *
	 * @param queryTable the query table
	 */
	protected void onNewQueryTable(MIRQueryTable queryTable) {
		
		return;
	}
	
	/**
	 * Find sql query.
	 *
	 * @param fm the fm
	 * @param cm the cm
	 * @return the MIR sql query
	 */
	private MIRSqlQuery findSqlQuery(MIRFeatureMap fm, MIRClassifierMap cm) {
		
		MIRSqlQuery sq = null;

		MIRObject parent = (fm != null)? fm : cm;
		
		while(parent != null) {
			
			if(parent.isInstanceOf((short)318)) {
				sq = (MIRSqlQuery)parent;
				
				break;
			}
			
			parent = parent.getParent();
		}
		
		return sq;
	}
	
	/**
	 * Find input data set.
	 *
	 * @param tdsName the tds name
	 * @return the MIR transformation data set
	 */
	MIRTransformationDataSet findInputDataSet(String tdsName) {
		
		MIRTransformationDataSet tds = null;
		
		MIRSqlQuery sq = findSqlQuery(fm, cm);

		if(sq != null) {
			tds = sq.getInputTransformationDataSet(tdsName);
		}
		
		return tds;
	}
	
	/**
	 * Ret query table.
	 *
	 * @param lineage the lineage
	 * @param tdsName the tds name
	 * @return the MIR transformation data set
	 */
	protected MIRTransformationDataSet retQueryTable(String lineage, String tdsName) {
		
		MIRTransformationDataSet tds = null;

		MIRSqlQuery	sq = findSqlQuery(fm, cm);

		if(sq != null) {
			
			// The data set is searched in this order: input data set, call query table, output of
			// the sub-query named by lineage, table function output. If all of these fail, a new
			// empty query table is created.
			tds = sq.getInputTransformationDataSet(tdsName);
			
			if(tds == null) {
				
				tds = sq.getCallQueryTable(tdsName);
			}

			if(tds == null && lineage.isEmpty() == false) {
				
				MIRSqlQuery subSq = sq.getSubSqlQuery(lineage);
				
				if(subSq != null) {
					
					// The output data set is read from a REUSABLEMAPPING sub-query. If it has
					// none, it is read from the PROJECTOR sub-query of the same name.
					if(subSq.getNativeType().equals("REUSABLEMAPPING")) {
						
						tds = subSq.getOutputTransformationDataSet(tdsName);
						
						if(tds == null) {
							
							MIRSqlQuery projectorSq = subSq.getSubSqlQuery(tdsName);
							
							if(projectorSq != null && projectorSq.getNativeType().equals("PROJECTOR")) {
								
								tds = projectorSq.getOutputTransformationDataSet(tdsName);
							}
						}
					}
				}
			}
			
			if(tds == null) {
				
				/*
				 * Table function containing a lineage
				 */
				MIRSqlQuery subSq = sq.getSubSqlQuery(tdsName);

				if(subSq != null && subSq.getNativeType().equals("TABLEFUNCTION")) {
					
					if(subSq.getOutputTransformationDataSets().isEmpty() == false) {
						
						tds = subSq.getOutputTransformationDataSets().first();
					}
				}
			}
			
			if(tds == null) {
				
				// The new table is registered as an input of the query and as a source of the
				// classifier map, so later lookups of the same name find it instead of creating
				// another.
				tds = new MIRQueryTable();

				tds.setName(tdsName);
				
				onNewQueryTable((MIRQueryTable)tds);

				sq.addInputTransformationDataSet(tds);

				MIRClassifierMap cmap = cm;

				if(cmap == null && fm != null) {
					
					// This cast assumes that a feature map's parent is always a classifier map.
					cmap = (MIRClassifierMap)fm.getParent();
				}

				if(cmap != null) {
					
					cmap.addSourceClassifier(tds);
				}
			}
		}
		
		return tds;
	}

	/**
	 * Gets the src elements.
	 *
	 * @param elementNode the element node
	 * @param srcClassifiers the src classifiers
	 * @param elementMap the element map
	 */
	public void getSrcElements(MIRElementNode elementNode, Collection<MIRClassifier> srcClassifiers, Collection<MIRElement> elementMap) {

		if(imvProcessor.ignoreElementNode(elementNode)) {
			
			return;
		}

		List<MIRElementNamePart> elementNameParts = elementNode.getElementNamePartByPosition();

		ElementNameParts partNames = this.getElementNameParts(elementNode);
		
		partNames.parse();

		String srcFeatureName 	= partNames.getFeatureName();
		String srcClassifierName = partNames.getClassifierName();
		String srcSchemaName 	= partNames.getSchemaName();
		String srcDbName = partNames.getDbName();

		String elementName = partNames.getFullFeatureName();

		if(srcDbName.isEmpty() == false) {
			
			MIRTransformationDataSet tds = findInputDataSet(srcDbName);
				
			// The db, schema and classifier parts are joined back into one dotted feature name. If
			// the input data set named after the db part has that feature, the name is read as
			// data set plus feature. For example, X.a.b.c becomes classifier "X" with feature
			// "a.b.c".
			String lineage = srcSchemaName + "." + srcClassifierName + "." + srcFeatureName; //Two levels of lineage distance

			if(tds != null && tds.getFeature(lineage) != null) {
					
				srcFeatureName = lineage;
				srcClassifierName = srcDbName;
				srcSchemaName = "";
				srcDbName = "";
			}
		}
		else if(srcSchemaName.isEmpty() == false) {
			
			MIRTransformationDataSet tds = findInputDataSet(srcSchemaName);
				
			// The same rewrite one level shorter: S.T.c becomes classifier "S" with feature "T.c"
			// when the data set S has such a feature.
			String lineage = srcClassifierName + "." + srcFeatureName; //One level of lineage distance
			
			if(tds != null && tds.getFeature(lineage) != null) {
					
				srcFeatureName = lineage;
				srcClassifierName = srcSchemaName;
				srcSchemaName = "";
			}
		}

		// For element type 75, the last name part names a data set, which is found or created.
		if(elementNode.getDestinationElementType() == 75) {

			MIRTransformationDataSet tds = retQueryTable(
					"", 
					elementNameParts.get(elementNameParts.size()-1).getName());

			if(tds != null) {
				
				elementMap.add(tds);
			}
		}
		
		else if(elementNode.getDestinationElementType() == 77) {
			
			MIRFeature feat = null;
			
			MIRModel 	rootModel 	= elementNode.getRootModel();
			String 	parameterName = imvProcessor.getTransformationTaskVariableName(rootModel, elementNode.getName());
			
			if(parameterName.isEmpty() == false) {
				
				if(rootModel.isInstanceOf((short)258)) {
					
					MIRDiModel 	diModel = (MIRDiModel)rootModel;
					MIRClassifier 	clsf 	= diModel.getVariableConnectionDataSet();
					
					if(clsf == null) {
						
						clsf = imvProcessor.getVariableDataSet(rootModel);
					}
					
					// This assumes clsf is not null after the fallback. If both lookups return
					// null, this line throws.
					feat = clsf.getFeature(parameterName);
					
					if(feat == null) {
						
						feat = imvProcessor.getTransformationTaskVariable(parameterName);
						
						// A task variable that is not yet on the variable data set is attached to
						// it, so later lookups of the same name find it there.
						clsf.addFeature(feat);
					}
					
					assert(feat != null);
					
					elementMap.add(feat);
				}
			}
			else if(srcClassifiers.size() > 0) {
				
				for(MIRClassifier clsf : srcClassifiers) {

					MIRFeature clsfFeat;
					
					// The check for an existing feature and the add happen under the classifier's
					// lock, so a feature with a given name is only created once.
					synchronized(clsf) {

						clsfFeat = clsf.getFeature(srcFeatureName);

						if(clsfFeat == null) {

							clsfFeat = new MIRQueryColumn();

							clsfFeat.setName(srcFeatureName);

							// A feature created while there is more than one source classifier
							// gets the merging lineage option.
							if(srcClassifiers.size() > 1) {
								
								clsfFeat.setLineageOption(1); //Merging lineages
							}
							clsf.addFeature(clsfFeat);
						}

						elementMap.add(clsfFeat);
					}
				}
			}
			else {
				
				// The lists are filled on first use only; parse() empties them before each feature
				// map. If all three lists are still empty after a fill, they are built again on
				// the next element.
				if(imvDirectFeatures.size() == 0 &&
					imvDirectClassifierFeatures.size() == 0 &&
					imvAvailableFeatures.size() == 0) {
					
					prepareFeatureLists();
				}
				
				//Find feature. Its DB name, schema, classifier and feature name must match
				
				MIRFeature mappedFeature = findFeature(elementNode, srcFeatureName, srcClassifierName, srcSchemaName, srcDbName, imvDirectFeatures, elementMap);
				
				if(mappedFeature == null) {
					
					//1st Alternative: Feature found in direct classifier feature list
					
					mappedFeature = findFeature(elementNode, srcFeatureName, srcClassifierName, srcSchemaName, srcDbName, imvDirectClassifierFeatures, elementMap);
					
					if(mappedFeature == null) {
						
						//2nd Alternative: Feature found in available feature list
						
						mappedFeature = findFeature(elementNode, srcFeatureName, srcClassifierName, srcSchemaName, srcDbName, imvAvailableFeatures, elementMap);
					}
				}
				
				if(mappedFeature == null) {
					
					if(srcClassifierName.isEmpty() == false) {
						
						String tdsLineage = srcSchemaName;
						
						MIRTransformationDataSet tds = retQueryTable(tdsLineage, srcClassifierName);

						if(tds != null) {
							
							MIRQueryColumn queryColumn;
							
							// Locking on the data set makes the check for an existing column and
							// the add happen as one step, so another thread using the same data
							// set cannot add the same column twice.
							synchronized(tds) {
								
								queryColumn = (MIRQueryColumn)tds.getFeature(srcFeatureName);
								
								if(queryColumn == null) {
									
									queryColumn = new MIRQueryColumn();

									queryColumn.setName(srcFeatureName);

									tds.addFeature(queryColumn);
									
									// The new column is added to the direct classifier list, so
									// later elements in the same feature map find it there.
									this.imvDirectClassifierFeatures.add(queryColumn);
								}
								
								elementMap.add(queryColumn);
							}
						}
					}
					else {
						
						//Check if parameter variable within the map
						if(imvProcessor.imvParameterFinder != null && imvProcessor.imvParameterFinder.size() > 0) {

							boolean bParamFound = false;
							
							//Loop through the finder stack, the last finder decides
							for(MIRParameterFinder finder : imvProcessor.imvParameterFinder) {
								
								// A finder is taken to report a parameter by returning the name
								// unchanged, compared without regard to case.
								String p = finder.findParameter(srcFeatureName, new MIRParameterFinder.Positions(0, 0));
								
								bParamFound = p.compareToIgnoreCase(srcFeatureName) == 0;
							}

							// When no finder names a parameter, the name is looked up in the
							// model's parameter definitions. A match binds its value as the
							// operation of the feature map.
							if(bParamFound == false && imvProcessor.isNamespaceName(elementNode) == false) {
								
								MIRModel fmRootModel = fm.getRootModel();
								
								if(fmRootModel.isInstanceOf((short)258)) {
									
									MIRDiModel diModel = (MIRDiModel)fmRootModel;
									
									MIRParameterDefinition paramDef =
											diModel.getParameterDefinition(elementName);
									
									if(paramDef != null) {
										
										/*
										 * Bind the parameter value to the operation in the feature map
										 */
										fm.setOperation(paramDef.getValue());

										bParamFound = true;
									}
								}

								if(bParamFound == false) {
									
									imvProcessor.printMissingAttribute(elementName, fm);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Splits the name of an element node into its parts.
	 */
	public class ElementNameParts {
		
		/** The feature name. */
		protected String featureName   = "";
		
		/** The classifier name. */
		protected String classifierName = "";
		
		/** The schema name. */
		protected String schemaName    = "";
		
		/** The db name. */
		protected String dbName 		= "";
		
		/** The node. */
		protected MIRElementNode node;
		
		/**
		 * Instantiates a new element name parts.
		 *
		 * @param node the node
		 */
		public ElementNameParts(MIRElementNode node) {
			
			this.node = node;
		}
		
		/**
		 * Parses the element name parts of the node.
		 */
		public void parse() {
			
			//Work with Element Name Parts. Those could be prefixed with database and schema
			List<MIRElementNamePart> elementNameParts = node.getElementNamePartByPosition();
				
			if(elementNameParts.size() > 3){
				
				dbName = elementNameParts.get(0).getName();
				schemaName = elementNameParts.get(1).getName();
				classifierName = elementNameParts.get(2).getName();
				
				StringBuilder sb = new StringBuilder();
				
				//Build the feature name with the remaining element name parts along with "." separators
				for(int p=3; p < elementNameParts.size(); p++){
					
					if(sb.length() > 0)
						sb.append(".");
					
					MIRElementNamePart elementNamePart = elementNameParts.get(p);
					sb.append(elementNamePart.getName());
				}
				
				featureName = sb.toString();
			}
			else {
				
				// With three or fewer parts the names are taken from the end: the last part is
				// always the feature, and each earlier part fills classifier, schema and db in
				// turn. Any name with no part left stays empty.
				int p = elementNameParts.size()-1;
				
				// An empty list of parts makes p equal -1 here, so the get call throws.
				featureName = elementNameParts.get(p--).getName();
				
				classifierName = (p < 0)? "" : elementNameParts.get(p--).getName();
				schemaName = (p < 0)? "" : elementNameParts.get(p--).getName();
				dbName = (p < 0)? "" : elementNameParts.get(p--).getName();
			}
		}
		
		/**
		 * Gets the feature name.
		 *
		 * @return the feature name
		 */
		public String getFeatureName() {
			
			return featureName;
		}

		/**
		 * Gets the classifier name.
		 *
		 * @return the classifier name
		 */
		public String getClassifierName() {
			
			return classifierName;
		}

		/**
		 * Gets the schema name.
		 *
		 * @return the schema name
		 */
		public String getSchemaName() {
			
			return schemaName;
		}

		/**
		 * Gets the db name.
		 *
		 * @return the db name
		 */
		public String getDbName() {
			return dbName;
		}

		/**
		 * Gets the full feature name.
		 *
		 * @return the full feature name
		 */
		public String getFullFeatureName() {

			return dbName+(dbName.isEmpty() ? "" : ".")+schemaName+(schemaName.isEmpty() ? "" : ".")+classifierName+(classifierName.isEmpty() ? "" : ".")+featureName;
		}
	}
	
	/**
	 * Gets the element name parts.
	 *
	 * @param node the node
	 * @return the element name parts
	 */
	protected ElementNameParts getElementNameParts(MIRElementNode node) {
		
		return new ElementNameParts(node);
	}
			
	/**
	 * Gets the src elements.
	 *
	 * @param operation the operation
	 * @param elementMap the element map
	 */
	public void getSrcElements(MIROperationNode operation, Collection<MIRElement> elementMap) {

		if(operation != null) {

			imvProcessor.stopParsingOperation(operation);
		}
			
		String businessRuleName = imvProcessor.getBusinessRuleName(operation);
		
		String businessRuleReturnAttribute = imvProcessor.getBusinessRuleReturnAttributeName(operation);
			
		// When the operation is a business rule, its name and return attribute are recorded on the
		// feature map.
		if(businessRuleName.isEmpty() == false) {
			fm.setNativeType(businessRuleName);
			fm.setName(businessRuleReturnAttribute);
		}
			
		return;
			
	}

	
	/* (non-Javadoc)
	 * @see MITI.expression.analyzer.MIRExpressionAnalyzer#setUnknownOperation(MITI.sdk.MIROperationNode)
	 */
	@Override
	public void setUnknownOperation(MIROperationNode operation) {

		if(operation != null)
			imvProcessor.startParsingUnknownOperation(operation);

		super.setUnknownOperation(operation);
	}

	public MIRFeature getDstFeature(MIRClassifier cls, LookupOptions opt){
		
		return null;
	}

	public boolean optimizeSimpleExpression(){

		return true;
	}

	/* (non-Javadoc)
	 * @see MITI.expression.analyzer.MIRExpressionAnalyzer#setParsingError(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void setParsingError(String sError,String sType,String sExpression){
		
		MIRObject map = (fm != null)? fm : cm;
		
		MIRContent content = map.getRootModel().getContent();
		
		// For content of type 278 the error goes to the processor's report instead of the base
		// analyzer.
		if(content != null && content.isInstanceOf((short)278)) {
			imvProcessor.printFailedToParseDesignExpression(sError, sType, sExpression, map);
		}
		else {
			super.setParsingError(sError,sType,sExpression);
		}
	}
}
