package MITI.EtlBridgeLib.parameterProcessor;

import MITI.EtlBridgeLib.DesignTreeProcessor;
import MITI.sdk.MIRElement;

/**
 * MIRParameterFinder finds parameters in a source query text.
 * */
public abstract class MIRParameterFinder {

	/**
	 * Holds the start and end offsets of a parameter in the SQL text. The fields are public and
	 * non-final, so a finder can move them in place and the caller sees the change.
	 */
	public static class Positions {
		public int imvStartPos;
		public int imvEndPos;
		
		public Positions(int imvStartPos, int imvEndPos) {
			super();
			this.imvStartPos = imvStartPos;
			this.imvEndPos = imvEndPos;
		}		
	}
			
	/**
	 * Finds a parameter in the SQL text
	 * @param pSql - the SQL statement to inspect
	 * @param pVarsPos - the start and end positions of the parameter in the SQL text
	 * @return the parameter found
	 */
	public abstract String findParameter(String pSql, Positions pVarsPos);

	protected MIRParameterFinder() {
	}

	

	/**
	 * Finds a parameter with the model object and call stack available. By default it delegates to the basic findParameter method
	 * @param pSql - the SQL statement to inspect
	 * @param pVarsPos - the start and end positions of the parameter in the SQL text
	 * @param pMirObj - the model object the SQL belongs to
	 * @param stack - the current call stack entry
	 * @return the parameter found
	 */
	public String findParameter(String pSql, Positions pVarsPos, MIRElement pMirObj,
			DesignTreeProcessor.CallStackEntry stack) {
		// The model object and call stack are dropped here, so a subclass overrides this only when
		// it needs that context.
		return findParameter(pSql, pVarsPos);
	};
	
	
}
