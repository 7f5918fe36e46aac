/*
 * Holds one site entry: orderid, ownername, loupanname, genjinstate and soufunid, all as public
 * Strings. toString prints orderid last, even though it is declared first.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * æˆ‘çš„æ–½å·¥ä¿¡æ¯
 * 
 */
public class MyConstructionSiteInfo implements Serializable {
	private static final long myConstruSiteUID = -643673293458364237L;
	public String orderid;// è®¢å•id
	public String ownername;// ä¸šä¸»å§“å
	public String loupanname;// æ¥¼ç›˜åç§°
	public String genjinstate;// è·Ÿè¿›é˜¶æ®µ
	public String soufunid;// ä¸šä¸»æœç‹id

	@Override
	public String toString() {
		return "MyConstructionSiteInfo [ownername=" + ownername + ", loupanname=" + loupanname + ", genjinstate="
				+ genjinstate + ", soufunid=" + soufunid + ", orderid=" + orderid + "]";
	}
	
	
}
