/*
 * Stand-in for the host SDK: a model element, the base of the named model classes.
 */
package MITI.sdk;

public abstract class MIRElement extends MIRObject {
}
