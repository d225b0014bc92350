/*
 * Stand-in for the host SDK: a data package of a store connection.
 */
package MITI.sdk;

public class MIRConnectionDataPackage extends MIRConnectionNamespace {
}
