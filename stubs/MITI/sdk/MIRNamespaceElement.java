/*
 * Stand-in for the host SDK: an element that lives in a package; references name it by its physical name (element type 59).
 */
package MITI.sdk;

public abstract class MIRNamespaceElement extends MIRElement {
}
