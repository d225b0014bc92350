/*
 * Stand-in for the host SDK: a data type that features can use.
 */
package MITI.sdk;

public abstract class MIRConcreteType extends MIRType {
}
