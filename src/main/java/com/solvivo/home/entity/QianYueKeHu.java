/*
 * Holds ownertype, soufunid, orderid, potentialuserid, ownername, detaildesc and genjinstagename,
 * all as text. toString prints all seven.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è·éª§ç”ä¸šä¸?
 * 
 */
public class QianYueKeHu implements Serializable {
	

	/**
	 * ownertype is a code held as text; compare it with equals, and parse it before any numeric
	 * use.
	 */
	public String ownertype;//1:ç­¾åˆåŒå?2:ç­¾æ„å‘æˆ? 3:æ„å‘ç™»è®°(æ½œåœ¨å®¢æˆ·)
	public String soufunid;
	public String orderid;
	public String potentialuserid;
	public String ownername;
	public String detaildesc;
	public String genjinstagename;// æ„å‘ç™»è®°'

	@Override
	public String toString() {
		return "QianYueKeHu [ownertype=" + ownertype + ", soufunid="
				+ soufunid + ", orderid=" + orderid + ", potentialuserid="
				+ potentialuserid + ", ownername=" + ownername
				+ ", detaildesc=" + detaildesc + ", genjinstagename="
				+ genjinstagename + "]";
	}

}
