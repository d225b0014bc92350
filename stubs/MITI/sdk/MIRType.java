/*
 * Stand-in for the host SDK: a data type of a model.
 */
package MITI.sdk;

public abstract class MIRType extends MIRElement {
}
