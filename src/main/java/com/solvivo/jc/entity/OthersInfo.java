/*
 * Another user's profile: function id and name, point total, flower, bad-egg and serving counts,
 * contact and logo, plus name-only labels. Counts are strings, matching the quoted numbers in the
 * sample reply, so parse them before arithmetic; issuccess alone is an int.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

// "logo":"/lib/img/jc/jcuserpic_big.png","issuccess":"1","errormessage":"","otherfunctionid":"30006","otherfunctionname":"总务组"
// ,"myintegral":"178","flowercount":"0","badeggcount":"6","servingcount":"0","otherlables":[]
public class OthersInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String otherfunctionid;

	public String otherfunctionname;

	public String myintegral;

	public String othername;

	public String badeggcount;

	public String mobile;

	public String otherlogo;

	public String errormessage;

	public String flowercount;

	public String servingcount;

	public int issuccess;
	public ArrayList<LableItem> otherlables;

	/**
	 * Non-static inner class, so each label serializes along with its OthersInfo.
	 */
	public class LableItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
	}
}
