/*
 * Holds one supervisor entry of thirteen public Strings: supervisorsoufunid, supervisorsoufunname,
 * supervisortruename, logo, group id and name, gongdicount, estatename, the sign start and end
 * times and didian values, and supervisormobile. toString prints all thirteen.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è®¤è¯†æ–½å·¥äººå‘˜
 */
public class NoneChuQinBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible across edits that keep the
	 * fields. Change it only when older serialized data should be rejected.
	 */
	private static final long serialVersionUID = 4498994546L;
     public String supervisorsoufunid;
     public String supervisorsoufunname;
     public String supervisortruename;
     public String logo;
     public String groupid;
     public String groupname;
     /**
      * gongdicount is text; parse it before any arithmetic and handle null.
      */
     public String gongdicount;
     public String estatename;
     public String signstarttime;
     public String signstartdidian;
     public String signendtime;
     public String signenddidian;
     public String supervisormobile;
	
	@Override
	public String toString() {
		return "NoneChuQinBean [supervisorsoufunid=" + supervisorsoufunid
				+ ", supervisorsoufunname=" + supervisorsoufunname
				+ ", supervisortruename=" + supervisortruename + ", logo="
				+ logo + ", groupid=" + groupid + ", groupname=" + groupname
				+ ", gongdicount=" + gongdicount + ", estatename=" + estatename
				+ ", signstarttime=" + signstarttime + ", signstartdidian="
				+ signstartdidian + ", signendtime=" + signendtime
				+ ", signenddidian=" + signenddidian + ", supervisormobile="
				+ supervisormobile + "]";
	}
	
}
