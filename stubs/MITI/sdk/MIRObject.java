/*
 * Stand-in for the host SDK's model base class. Every model object has a creation order (so sorted
 * sets keep the order objects were made in), plain attributes, a parent that contains it, and
 * two-sided links to other objects.
 */
package MITI.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public abstract class MIRObject implements Comparable<MIRObject> {
	private static final AtomicLong SEQUENCE = new AtomicLong();
	private static final Map<String, Short> ELEMENT_TYPES = new HashMap<String, Short>();
	static {
		String[] types = { "MIRBaseType:4", "MIRDerivedType:5", "MIRNamespaceElement:59", "MIRClassifier:75",
				"MIRClassifierMap:76", "MIRFeature:77", "MIRFeatureMap:78", "MIRCondition:84", "MIRElementNode:107",
				"MIRExpression:112", "MIRModel:218", "MIRCallTransformation:238", "MIRQueryTable:243",
				"MIRConnectionDataSet:254", "MIRTransformationDataSet:256", "MIRDiModel:258", "MIRSqlQuery:318",
				"MIREmbeddedCallTransformation:320", "MIRQueryFilter:333", "MIRObject:1000", "MIRElement:1001",
				"MIRType:1002", "MIRConcreteType:1003", "MIRDataPackage:1004", "MIRConnectionNamespace:1005",
				"MIRConnectionDataPackage:1006", "MIRConnectionPackage:1007", "MIRStoreConnection:1008",
				"MIRConnectionDataAttribute:1009", "MIRTransformationDataAttribute:1010", "MIRQueryColumn:1011",
				"MIRTransformation:1012", "MIRConnectedTransformation:1013", "MIRSummaryMap:1014",
				"MIRMetadataOrigin:1015", "MIRParameterDefinition:1016", "MIRQueryJoin:1017",
				"MIRDelimitedFileDescriptor:1018", "MIREmbeddedCallStep:1019", "MIRExpressionNode:1020",
				"MIRStatementNode:1021", "MIROperationNode:1022", "MIROperatorNode:1023", "MIRConstantNode:1024",
				"MIRElementNamePart:1025", "MIRContent:1026" };
		for (String type : types) {
			ELEMENT_TYPES.put(type.substring(0, type.indexOf(':')), Short.valueOf(type.substring(type.indexOf(':') + 1)));
		}
	}

	/** A sorted set whose first() is null when it is empty and that contains no null, as the library's callers expect. */
	private static class ObjectSet<T> extends TreeSet<T> {
		/**
		 * Returns null on an empty set, unlike java.util.TreeSet.first(), which throws
		 * NoSuchElementException; linkedFirst depends on this to give null when nothing is linked
		 * under a role.
		 */
		public T first() {
			return isEmpty() ? null : super.first();
		}

		/**
		 * A null argument gives false here, unlike a java.util.TreeSet on natural ordering, which
		 * throws NullPointerException from contains(null).
		 */
		public boolean contains(Object pObject) {
			return pObject != null && super.contains(pObject);
		}
	}

	private final long imvSequence = SEQUENCE.incrementAndGet();
	private String imvName = "";
	private String imvDescription = "";
	private String imvNativeType = "";
	private String imvPhysicalName = "";
	private int imvLineageOptions;
	private MIRObject imvParent;
	private final TreeSet<MIRObject> imvContents = new TreeSet<MIRObject>();
	private final Map<String, TreeSet<MIRObject>> imvLinks = new HashMap<String, TreeSet<MIRObject>>();
	private final Map<String, String> imvInverseRoles = new HashMap<String, String>();

	public int compareTo(MIRObject pOther) {
		return Long.compare(imvSequence, pOther.imvSequence);
	}

	public short getElementType() {
		for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
			Short elementType = ELEMENT_TYPES.get(type.getSimpleName());
			if (elementType != null) {
				return elementType.shortValue();
			}
		}
		return 0;
	}

	public boolean isInstanceOf(short pElementType) {
		if (getElementType() == pElementType) {
			return true;
		}
		for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
			Short elementType = ELEMENT_TYPES.get(type.getSimpleName());
			if (elementType != null && elementType.shortValue() == pElementType) {
				return true;
			}
		}
		return false;
	}

	public String getName() { return imvName; }
	public void setName(String pName) { imvName = pName == null ? "" : pName; }
	public String getDescription() { return imvDescription; }
	public void setDescription(String pDescription) { imvDescription = pDescription == null ? "" : pDescription; }
	public String getNativeType() { return imvNativeType; }
	public void setNativeType(String pNativeType) { imvNativeType = pNativeType == null ? "" : pNativeType; }
	public String getPhysicalName() { return imvPhysicalName; }
	public void setPhysicalName(String pPhysicalName) { imvPhysicalName = pPhysicalName == null ? "" : pPhysicalName; }
	public int getLineageOptions() { return imvLineageOptions; }
	public void setLineageOption(int pOption) { imvLineageOptions |= pOption; }
	public boolean hasLineageOption(int pOption) { return (imvLineageOptions & pOption) == pOption; }
	public MIRObject getParent() { return imvParent; }
	public SortedSet<MIRObject> getContents() { return contents(MIRObject.class); }

	/** Copies the plain attributes, no links. */
	public void setFrom(MIRObject pOther) {
		imvName = pOther.imvName;
		imvDescription = pOther.imvDescription;
		imvNativeType = pOther.imvNativeType;
		imvPhysicalName = pOther.imvPhysicalName;
		imvLineageOptions = pOther.imvLineageOptions;
	}

	/** The names from the outermost ancestor down, joined by "/". */
	public String getPath() {
		return getPath(true);
	}

	/** The path with or without the name of the root model and what lies above it. */
	public String getPath(boolean pWithModel) {
		LinkedList<String> names = new LinkedList<String>();
		for (MIRObject object = this; object != null; object = object.imvParent) {
			if (!pWithModel && object instanceof MIRModel) {
				break;
			}
			names.addFirst(object.getName());
		}
		return String.join("/", names);
	}

	public MIRModel getRootModel() {
		MIRObject object = this;
		while (object != null && !(object instanceof MIRModel)) {
			object = object.imvParent;
		}
		return (MIRModel) object;
	}

	/** Detaches the object, and what it contains, from its parent and from every link. */
	public void delete() {
		for (MIRObject child : new ArrayList<MIRObject>(imvContents)) {
			child.delete();
		}
		detach();
		for (Map.Entry<String, TreeSet<MIRObject>> link : imvLinks.entrySet()) {
			for (MIRObject other : link.getValue()) {
				other.links(imvInverseRoles.get(link.getKey())).remove(this);
			}
			link.getValue().clear();
		}
	}

	protected void detach() {
		if (imvParent != null) {
			imvParent.imvContents.remove(this);
			imvParent = null;
		}
	}

	/** Makes this object the parent of pChild. */
	protected void own(MIRObject pChild) {
		if (pChild != null) {
			pChild.detach();
			pChild.imvParent = this;
			imvContents.add(pChild);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> SortedSet<T> contents(Class<T> pType) {
		ObjectSet<T> results = new ObjectSet<T>();
		for (MIRObject child : imvContents) {
			if (pType.isInstance(child)) {
				results.add((T) child);
			}
		}
		return results;
	}

	/** The contained object of that type and exact name, or null. */
	protected <T extends MIRObject> T content(Class<T> pType, String pName) {
		return named(contents(pType), pName);
	}

	protected static <T extends MIRObject> T named(Collection<T> pObjects, String pName) {
		for (T object : pObjects) {
			if (object.getName().equals(pName)) {
				return object;
			}
		}
		return null;
	}

	/** The contained objects of that type, ordered by position (creation order among equal positions). */
	protected <T extends MIRObject> List<T> byPosition(Class<T> pType, java.util.function.ToIntFunction<T> pPosition) {
		List<T> results = new ArrayList<T>(contents(pType));
		results.sort(java.util.Comparator.comparingInt(pPosition));
		return results;
	}

	private TreeSet<MIRObject> links(String pRole) {
		return imvLinks.computeIfAbsent(pRole, role -> new TreeSet<MIRObject>());
	}

	/** Links pOther under pRole here, and this object under pInverseRole in pOther. */
	protected void link(String pRole, MIRObject pOther, String pInverseRole) {
		if (pOther != null) {
			imvInverseRoles.put(pRole, pInverseRole);
			pOther.imvInverseRoles.put(pInverseRole, pRole);
			links(pRole).add(pOther);
			pOther.links(pInverseRole).add(this);
		}
	}

	/** Like link, but pOther replaces whatever was linked under pRole. */
	protected void linkOne(String pRole, MIRObject pOther, String pInverseRole) {
		for (MIRObject old : new ArrayList<MIRObject>(links(pRole))) {
			unlink(pRole, old);
		}
		link(pRole, pOther, pInverseRole);
	}

	protected void unlink(String pRole, MIRObject pOther) {
		if (pOther != null && links(pRole).remove(pOther)) {
			pOther.links(imvInverseRoles.get(pRole)).remove(this);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> SortedSet<T> linked(String pRole) {
		ObjectSet<T> results = new ObjectSet<T>();
		for (MIRObject other : links(pRole)) {
			results.add((T) other);
		}
		return results;
	}

	protected <T> T linkedFirst(String pRole) {
		SortedSet<T> results = linked(pRole);
		return results.first();
	}
}
