/*
 * One record keyed by followid and orderid, with followname, followdesc, createtime, ownersoufunid
 * and a position given by posx and posy, all as text. toString prints all nine.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * å·¥é•¿è®¢å•å›æ”¾æ¥å£
 */
public class OrderFollowListBean implements Serializable {
    
	private static final long serialVersionUID = 1L;
	public String followname;//è·Ÿè¿›å†…å®¹åç§°
	public String followdesc;//è·Ÿè¿›æè¿°
	public String createtime;//åˆ›å»ºæ—¶é—´
	public String followid;//è·Ÿè¿›è®°å½•id
	public String orderid;
	public String ownersoufunid;//ä¸šä¸»æœç‹id
	public String position;//ä½ç½®ä¿¡æ¯
	/**
	 * posx and posy are text, so numeric use needs Double.parseDouble, which throws on null or
	 * malformed input.
	 */
	public String posx;//ä½ç½®ä¿¡æ¯ä½¿ç”¨
	public String posy;//ç»´åº¦

	@Override
	public String toString() {
		return "OrderFollowListBean [followname=" + followname
				+ ", followdesc=" + followdesc + ", createtime=" + createtime
				+ ", followid=" + followid + ", orderid=" + orderid
				+ ", ownersoufunid=" + ownersoufunid + ", position=" + position
				+ ", posx=" + posx + ", posy=" + posy + "]";
	}

}
