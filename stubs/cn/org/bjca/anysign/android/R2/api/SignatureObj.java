// Stand-in for the BJCA AnySign signature SDK: one signature box of the document.
package cn.org.bjca.anysign.android.R2.api;

public class SignatureObj {
	public final int index;
	public final SignRule signRule;
	public final String title;
	public int single_width;
	public int single_height;
	public boolean nessesary;
	public boolean IsTSS;
	public Signer Signer;

	public SignatureObj(int index, SignRule signRule, String title, int x, int y) {
		this.index = index;
		this.signRule = signRule;
		this.title = title;
	}
}
