/*
 * Stand-in for the host SDK: a condition feature of a data set (element type 84).
 */
package MITI.sdk;

public class MIRCondition extends MIRFeature {
}
