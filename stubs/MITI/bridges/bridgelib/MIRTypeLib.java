/*
 * Stand-in for the host SDK: the bridge library's data type helpers.
 */
package MITI.bridges.bridgelib;

import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRType;

import java.util.Iterator;

public class MIRTypeLib {
	private static final String UNDEFINED = "UNDEFINED";

	/** The model's base type for an undefined data type, found or made once. */
	public static synchronized MIRBaseType getUndefinedBaseType(MIRModel pModel) {
		for (Iterator<MIRType> types = pModel.getTypeIterator(); types.hasNext();) {
			MIRType type = types.next();
			if (type instanceof MIRBaseType && type.getName().equals(UNDEFINED)) {
				return (MIRBaseType) type;
			}
		}
		MIRBaseType type = new MIRBaseType();
		type.setName(UNDEFINED);
		pModel.addType(type);
		return type;
	}
}
