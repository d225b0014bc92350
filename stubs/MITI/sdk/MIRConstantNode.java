/*
 * Stand-in for the host SDK: a literal in an expression.
 */
package MITI.sdk;

public class MIRConstantNode extends MIRExpressionNode {
}
