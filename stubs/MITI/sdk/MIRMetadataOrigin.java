/*
 * Stand-in for the host SDK: where a model's metadata came from.
 */
package MITI.sdk;

public class MIRMetadataOrigin extends MIRObject {
	public MIRMetadataOrigin() {
	}

	public MIRMetadataOrigin(MIRMetadataOrigin pOther) {
		setFrom(pOther);
	}
}
