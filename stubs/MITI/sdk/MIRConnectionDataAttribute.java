/*
 * Stand-in for the host SDK: a column of a connection data set.
 */
package MITI.sdk;

public class MIRConnectionDataAttribute extends MIRFeature {
}
