/*
 * Charge-flag response of two Strings. toString labels them IsCharge and ErrorMsg, not by their
 * field names.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**设计师独家跟单是否收费bean类(非设计市地区收费)
 */
public class IsShejiCharge implements Serializable{
	public String ischarge;
	public String errormsg;
	@Override
	public String toString() {
		return "IsShejiCharge [IsCharge=" + ischarge + ", ErrorMsg="
				+ errormsg + "]";
	}
}
