/*
 * Stand-in for the host SDK: what the analyzer asks a parser to look up, a node of the expression
 * or a destination column, with its name, quoting, position and whether it stands for a star.
 */
package MITI.expression.analyzer;

import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRExpressionNode;

import java.util.List;

public class LookupOptions {
	private final MIRExpressionNode imvNode;
	private final String imvName;
	private final boolean imvQuoted;
	private final int imvPosition;
	private final boolean imvPositionBased;
	private final boolean imvStar;

	/** The options of a node, named by its last name part. */
	public LookupOptions(MIRExpressionNode pNode, boolean pPositionBased) {
		this(pNode, lastNamePart(pNode), pNode instanceof MIRElementNode && isQuoted((MIRElementNode) pNode), 0, pPositionBased, false);
	}

	public LookupOptions(MIRExpressionNode pNode, String pName, boolean pQuoted, int pPosition, boolean pPositionBased, boolean pStar) {
		imvNode = pNode;
		imvName = pName;
		imvQuoted = pQuoted;
		imvPosition = pPosition;
		imvPositionBased = pPositionBased;
		imvStar = pStar;
	}

	private static String lastNamePart(MIRExpressionNode pNode) {
		if (pNode instanceof MIRElementNode) {
			List<MIRElementNamePart> parts = ((MIRElementNode) pNode).getElementNamePartByPosition();
			if (!parts.isEmpty()) {
				return parts.get(parts.size() - 1).getName();
			}
		}
		return pNode.getName();
	}

	private static boolean isQuoted(MIRElementNode pNode) {
		List<MIRElementNamePart> parts = pNode.getElementNamePartByPosition();
		return !parts.isEmpty() && parts.get(parts.size() - 1).getQuoted();
	}

	public MIRExpressionNode getNode() { return imvNode; }
	public String getName() { return imvName; }
	public boolean isQuoted() { return imvQuoted; }
	public int getPosition() { return imvPosition; }
	public boolean isPositionBased() { return imvPositionBased; }
	public boolean hasStar() { return imvStar; }
}
