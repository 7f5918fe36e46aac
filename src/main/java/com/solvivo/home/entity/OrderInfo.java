/*
 * Order row holding owner details (ownername, ownersoufunid, mobilephone, ownerlogo), estate id
 * and name, stagemoney, stagestate, genjinstagename, source, soufunname and group data, all as
 * public Strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * å·¥é•¿è®¢å•ç»´æŠ¤å†…å®¹æ˜ç»†æ¥å£
 */
public class OrderInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets default serialization read data written before fields were
	 * added or removed; changing the value rejects older serialized data.
	 */
	private static final long serialVersionUID = -6017223530477405390L;
	public String orderid;
	public String yzsoufunname;
	public String ownername;
	public String ownersoufunid;
	public String estateid;
	public String estatename;
	/**
	 * stagemoney is text; parse it before any arithmetic and handle null.
	 */
	public String stagemoney;
	public String stagestate;
	public String createtime;
	public String genjinstagename;
	public String mobilephone;
	public String ownerlogo;
	public String estateremark;
	public String source;
	public String soufunname;
	public String groupid;
	/**
	 * isingroup is the only field of the seventeen that toString does not print.
	 */
	public String isingroup;

	@Override
	public String toString() {
		return "OrderInfo [orderid=" + orderid + ", yzsoufunname="
				+ yzsoufunname + ", ownername=" + ownername
				+ ", ownersoufunid=" + ownersoufunid + ", estateid=" + estateid
				+ ", estatename=" + estatename + ", stagemoney=" + stagemoney
				+ ", stagestate=" + stagestate + ", createtime=" + createtime
				+ ", genjinstagename=" + genjinstagename + ", mobilephone="
				+ mobilephone + ", ownerlogo=" + ownerlogo + ", estateremark="
				+ estateremark + ", source=" + source + ", soufunname="
				+ soufunname + ", groupid=" + groupid + "]";
	}

}
