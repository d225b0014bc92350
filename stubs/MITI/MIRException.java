/*
 * Stand-in for the host SDK: the checked exception of the model and its bridges.
 */
package MITI;

public class MIRException extends Exception {
	public MIRException(String pMessage) {
		super(pMessage);
	}
}
