/*
 * Stand-in for the host SDK: a named collection of message texts, each under its own key.
 */
package MITI.util.text;

public class TextLiteralCollection {
	private final String imvName;

	public TextLiteralCollection(String pName) {
		imvName = pName;
	}

	public class TextLiteral {
		private final String imvKey;
		private final String imvText;

		public TextLiteral(String pKey, String pText) {
			imvKey = pKey;
			imvText = pText;
		}

		public String getText() {
			return imvText;
		}
	}
}
