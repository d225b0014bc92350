/*
 * Stand-in for the host SDK: a model parameter with its value.
 */
package MITI.sdk;

public class MIRParameterDefinition extends MIRElement {
	private String imvValue = "";

	public String getValue() { return imvValue; }
	public void setValue(String pValue) { imvValue = pValue; }
}
