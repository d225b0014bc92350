/*
 * Stand-in for the host SDK: a transformation that calls another (element type 238).
 */
package MITI.sdk;

public class MIRCallTransformation extends MIRTransformation {
}
