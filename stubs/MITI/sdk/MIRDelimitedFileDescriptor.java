/*
 * Stand-in for the host SDK: the description of a delimited flat file read or written by a transformation.
 */
package MITI.sdk;

public class MIRDelimitedFileDescriptor extends MIRElement {
}
