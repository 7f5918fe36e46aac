// Stand-in for the BJCA AnySign signature SDK: where a signature goes in the document (here: by a keyword).
package cn.org.bjca.anysign.android.R2.api;

public class SignRule {

	public enum SignRuleType {
		TYPE_KEY_WORD, TYPE_XYZ
	}

	/** Place the signature at a keyword of the document. */
	public static class KWRule {

		public enum SigAlignMethod {
			overlap, below_keyword, to_right_of_keyword, at_right_bottom_corner_of_keyword
		}

		public final String keyword;
		public final SigAlignMethod sigAlignMethod;
		public final int offsetX;
		public final int offsetY;

		public KWRule(String keyword, SigAlignMethod sigAlignMethod, int offsetX, int offsetY) {
			this.keyword = keyword;
			this.sigAlignMethod = sigAlignMethod;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	public final SignRuleType type;
	KWRule kwRule;

	private SignRule(SignRuleType type) {
		this.type = type;
	}

	public static SignRule getInstance(SignRuleType type) {
		return new SignRule(type);
	}

	public void setKWRule(KWRule rule) {
		kwRule = rule;
	}
}
