/*
 * A list reply of signing requests: a success flag and error text, an int record count, and
 * askitemsList of AskItem entries.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignContractInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	public int recordcount;
	/**
	 * Starts as an empty ArrayList, so a fresh instance can be iterated and its size read without
	 * a null check; code that assigns the field can still replace it with null.
	 */
	public List<AskItem> askitemsList = new ArrayList<SignContractInfo.AskItem>();

	/**
	 * An inner class, so each AskItem holds a reference to its enclosing SignContractInfo and is
	 * serialized along with it.
	 */
	public class AskItem implements Serializable{
		private static final long serialVersionUID = 1L;
		public String zhuangxiubaoid;
		public String cityname;
		public String yztruename;
		public String signtime;
		public String orderid;
		public int signstate;// 1为待签约 其他已签约
		public String statename;
		public String contractbusinessname;
		public String content;
		/**
		 * A separate int from signstate. Both default to 0 when unset, and since 0 is not 1, an
		 * unset signstate falls in the already-signed case under the rule beside it.
		 */
		public int state;
		/**
		 * Leaves out orderid, statename and state, so those do not show in log output.
		 */
		@Override
		public String toString() {
			return "AskItem[zhuangxiubaoid=" + zhuangxiubaoid
					+ ",cityname=" + cityname + ",yztruename="
					+ yztruename + ",signtime = " + signtime
					+ ",signstate=" + signstate + ",contractbusinessname="
					+ contractbusinessname + ",Content=" + content
					+ "]";
		}
	}

	@Override
	public String toString() {
		return "SignContractInfo[issuccess=" + issuccess + ",errormessage="
				+ errormessage + ",recordcount=" + recordcount
				+ ",askitemsList=" + askitemsList + "]";

	}
}
