/*
 * Converts a data-integration model whose mappings are expressed as summary maps into a copy in
 * which connection data sets become query tables, attributes become query columns, and summary
 * maps become classifier and feature maps. copyModel runs first: it copies the metadata origin and
 * types into the target and records each source-to-copy pair in srcTypeDstType.
 * convertSummaryModelToDataMapping then rebuilds store connections and packages, giving each new
 * column the copied type. Finally, it builds mappings for every attribute that is a destination of
 * a summary map. Nothing in this class clears srcTypeDstType, so pairs stay across calls on one
 * instance.
 */
package MITI.EtlBridgeLib;

import MITI.MIRException;
import MITI.messages.MIREtlBridgeLib.ETLLIB;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConcreteType;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRQueryTable;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRSummaryMap;
import MITI.sdk.MIRType;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class TransformationsToMapping {
	/**
	 * Filled by copyModel and read when new query columns get their types; lookups for a type that
	 * was not copied return null.
	 */
	protected TreeMap<MIRType, MIRType> srcTypeDstType = new TreeMap<MIRType, MIRType>();

	/**
	 * Must run before attributes are converted, because column types are looked up in
	 * srcTypeDstType. Element types other than the two handled cases are logged and skipped, not
	 * copied.
	 */
	protected void copyModel(MIRLogger imvLog, MIRModel srcMdl, MIRModel dstMdl) {
		if (srcMdl.getMetadataOrigin() != null) {
			MIRMetadataOrigin imvMetadataOrigin = srcMdl.getMetadataOrigin();
			dstMdl.addMetadataOrigin(new MIRMetadataOrigin(imvMetadataOrigin));
		}
		for (Iterator typeItr = srcMdl.getTypeIterator(); typeItr.hasNext();) {
			MIRType srcType = (MIRType) typeItr.next();
			switch (srcType.getElementType()) {
			case 4: {
				MIRBaseType dstType = new MIRBaseType((MIRBaseType) srcType);
				srcTypeDstType.put(srcType, dstType);
				dstMdl.addType(dstType);
				break;
			}
			case 5: {
				MIRDerivedType dstType = new MIRDerivedType((MIRDerivedType) srcType);
				srcTypeDstType.put(srcType, dstType);
				dstMdl.addType(dstType);
				break;
			}
			default:
				ETLLIB.ERR_UNSUPPORTED_ETL_OBJECT.log(imvLog, srcType.getPath());
			}
		}
		// This runs as a second loop only after every copy exists, because a derived type can come
		// before the type it derives from. Linking inside the first loop could look up a copy not
		// yet made.
		for (Iterator typeItr = srcMdl.getTypeIterator(); typeItr.hasNext();) {
			MIRType srcType = (MIRType) typeItr.next();
			switch (srcType.getElementType()) {
			case 5: {
				MIRDerivedType dstType = (MIRDerivedType) srcTypeDstType.get(srcType);
				// If the derived-from type was skipped as unsupported, get returns null and that
				// null is what gets passed here.
				dstType.addDerivedFromConcreteType((MIRConcreteType) srcTypeDstType
						.get(((MIRDerivedType) srcType).getDerivedFromConcreteType()));
				break;
			}
			}
		}
	}

	public MIRDiModel convertSummaryModelToDataMapping(MIRDiModel srcModel, MIRLogger imvLog) throws MIRException {
		MIRDiModel dstModel = new MIRDiModel(); // Create target model
		// Copies the source model's own properties; its types, connections and mappings are
		// rebuilt below.
		dstModel.setFrom(srcModel);

		copyModel(imvLog, srcModel, dstModel);

		// Links each source attribute to the query column made from it, so the mapping phase can
		// find columns both for mapped attributes and for their source features.
		TreeMap<MIRConnectionDataAttribute, MIRQueryColumn> dataAttributeQueryColumn = new TreeMap<MIRConnectionDataAttribute, MIRQueryColumn>();
		// Mapping is deferred until every column exists, because a summary map may refer to
		// attributes in data sets converted later in the loop.
		ArrayList<MIRConnectionDataAttribute> mappedDataAttributes = new ArrayList<MIRConnectionDataAttribute>();

		for (Iterator storeConItr = srcModel.getStoreConnectionIterator(); storeConItr.hasNext();) {
			MIRStoreConnection srcStoreCon = (MIRStoreConnection) storeConItr.next();
			MIRStoreConnection dstStoreCon = new MIRStoreConnection(srcStoreCon) ; 
			dstModel.addStoreConnection(dstStoreCon);
			// The new model takes the source model's place in whichever mapping-model roles the
			// source connection had.
			if(srcStoreCon.getSourceOfMappingModel() != null) {
				dstStoreCon.addSourceOfMappingModel(dstModel);
			}
			if(srcStoreCon.getDestinationOfMappingModel() != null) {
				dstStoreCon.addDestinationOfMappingModel(dstModel);
			}            		
			for (Iterator connPkgItr = srcStoreCon.getConnectionPackageIterator(); connPkgItr.hasNext();) {
				MIRConnectionPackage srcCP = (MIRConnectionPackage) connPkgItr.next();
				MIRConnectionPackage dstCP = new MIRConnectionPackage(srcCP);
				dstStoreCon.addConnectionPackage(dstCP);
				for (Iterator nsItr = srcCP.getNamespaceElementIterator(); nsItr.hasNext();) {
					MIRNamespaceElement srcMDE = (MIRNamespaceElement) nsItr.next();
					// Any namespace element failing this kind check aborts the whole conversion
					// with an exception, unlike unsupported types, which are only logged.
					if (!srcMDE.isInstanceOf((short) 254)) {
						throw new MIRException(ETLLIB.ERR_UNSUPPORTED_ETL_OBJECT.getMessage(srcMDE.getPath()));
					}
					MIRConnectionDataSet sdsRel = (MIRConnectionDataSet) srcMDE;
					MIRQueryTable dsRel = new MIRQueryTable();
					dsRel.setFrom(sdsRel);
					dstCP.addNamespaceElement(dsRel);

					for (Iterator attrItr = sdsRel.getFeatureIterator(); attrItr.hasNext();) {
						MIRConnectionDataAttribute sdaAttr = (MIRConnectionDataAttribute) attrItr.next();
						MIRQueryColumn qcAttr = new MIRQueryColumn();
						qcAttr.setFrom(sdaAttr);
						dataAttributeQueryColumn.put(sdaAttr, qcAttr);
						dsRel.addFeature(qcAttr);
						MIRType srcType = sdaAttr.getType(); 
						if (srcType != null) {
							qcAttr.addType(srcTypeDstType.get(srcType));
						}
						// Only attributes fed by at least one summary map get a feature map below.
						if (sdaAttr.getDestinationOfSummaryMapCount() > 0) {
							mappedDataAttributes.add(sdaAttr);
						}
					}
				}
			}
		}

		for (Iterator it = mappedDataAttributes.iterator(); it.hasNext();) {
			MIRConnectionDataAttribute sdaAttr = (MIRConnectionDataAttribute) it.next();
			MIRQueryColumn qcAttr = dataAttributeQueryColumn.get(sdaAttr);
			MIRClassifier dstDSCls = qcAttr.getClassifier();
			// One classifier map serves each destination query table: the first mapped column in
			// that table creates it, and later columns reuse it through
			// getDestinationOfClassifierMap.
			MIRClassifierMap dstDSClsMap = dstDSCls.getDestinationOfClassifierMap();
			if (dstDSClsMap == null) {
				dstDSClsMap = new MIRClassifierMap();
				dstDSClsMap.addClassifier(qcAttr.getClassifier());
				dstDSClsMap.addDestinationClassifier(qcAttr.getClassifier());
			}
			MIRFeatureMap dstAttrMap = new MIRFeatureMap();
			dstAttrMap.addDestinationFeature(qcAttr);
			dstDSClsMap.addFeatureMap(dstAttrMap);

			for (Iterator attrMapsItr = sdaAttr.getDestinationOfSummaryMapIterator(); attrMapsItr.hasNext();) {
				MIRSummaryMap sdmMap = (MIRSummaryMap) attrMapsItr.next();
				// The operations of several summary maps are joined with a semicolon and newline,
				// so "A" then "B" gives "A;\nB". The emptiness check keeps the first operation
				// from getting a leading separator.
				if (!dstAttrMap.getOperation().isEmpty()) {
					dstAttrMap.setOperation(dstAttrMap.getOperation() + ";\n");
				}
				dstAttrMap.setOperation(dstAttrMap.getOperation() + sdmMap.getOperation());
				// Relies on every source feature having been converted in the first phase.
				// containsSourceFeature stops a column used by several summary maps from being
				// added twice, and each column's table is added as a source classifier only once.
				for (Iterator srcAttrItr = sdmMap.getSourceFeatureIterator(); srcAttrItr.hasNext();) {
					MIRFeature sdaSrcAttr = (MIRFeature) srcAttrItr.next();
					MIRQueryColumn qcSrc = dataAttributeQueryColumn.get(sdaSrcAttr) ; 
					if (!dstAttrMap.containsSourceFeature(qcSrc)) {
						dstAttrMap.addSourceFeature(qcSrc);
						MIRClassifier dstSrcDSCls = qcSrc.getClassifier(); 
						if (!dstDSClsMap.containsSourceClassifier(dstSrcDSCls)) {
							dstDSClsMap.addSourceClassifier(dstSrcDSCls);
						}
					}
				}
				// Data-control features are added in the same way as source features, so the
				// resulting feature map does not tell the two apart.
				for (Iterator srcAttrItr = sdmMap.getDataControlFeatureIterator(); srcAttrItr.hasNext();) {
					MIRFeature sdaSrcAttr = (MIRFeature) srcAttrItr.next();
					MIRQueryColumn qcSrc = dataAttributeQueryColumn.get(sdaSrcAttr) ; 
					if (!dstAttrMap.containsSourceFeature(qcSrc)) {
						dstAttrMap.addSourceFeature(qcSrc);
						MIRClassifier dstSrcDSCls = qcSrc.getClassifier(); 
						if (!dstDSClsMap.containsSourceClassifier(dstSrcDSCls)) {
							dstDSClsMap.addSourceClassifier(dstSrcDSCls);
						}
					}
				}
			}
		}
		return dstModel;
	}
}
