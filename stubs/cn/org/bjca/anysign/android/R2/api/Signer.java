// Stand-in for the BJCA AnySign signature SDK: who signs (name and id).
package cn.org.bjca.anysign.android.R2.api;

public class Signer {
	public String UName;
	public String IDNumber;

	public Signer(String name, String idNumber) {
		this.UName = name;
		this.IDNumber = idNumber;
	}
}
