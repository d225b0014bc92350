/*
 * Stand-in for the host SDK: a step of an embedded call, a model element.
 */
package MITI.sdk;

public class MIREmbeddedCallStep extends MIRElement {
}
