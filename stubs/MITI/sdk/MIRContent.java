/*
 * Stand-in for the host SDK: a content holding models; made as a design content it is of element type 278.
 */
package MITI.sdk;

public class MIRContent extends MIRObject {
	private final boolean imvDesign;

	public MIRContent() {
		this(false);
	}

	public MIRContent(boolean pDesign) {
		imvDesign = pDesign;
	}

	public short getElementType() {
		return imvDesign ? (short) 278 : super.getElementType();
	}

	public void addModel(MIRModel pModel) {
		pModel.linkOne("content", this, "model");
	}

	public MIRModel getModel(String pName) {
		return named(this.<MIRModel>linked("model"), pName);
	}
}
