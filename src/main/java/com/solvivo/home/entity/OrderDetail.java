/*
 * Gives the full view of one order: gz and yz contact fields, state, estate and room data, money
 * amounts, bank account fields, and a nested PayList. Every value except paylist is a public
 * String, so callers parse numbers themselves. toString prints the fields up to ordercancelbtn and
 * then paylist; the six bank fields are not part of that output but can still be read directly.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›å€¼å·¥æ˜ç»†
 * 
 */
public class OrderDetail implements Serializable{
  
	public String orderid;
	public String gzsoufunid;
	public String gzrealname;
	public String gzmobile;
	
	public String yzsoufunname;
	public String yzrealname;
	public String yzmobile;
	/**
	 * orderstate holds the code and orderstatename its label; compare codes with equals rather
	 * than ==.
	 */
	public String orderstate;// è®¢å•çŠ¶æ?1ï¼šç§Ÿæˆ¿å’¨è¯¢2ï¼šç”Ÿæˆè®¢å?3ï¼šä¿è¯é‡‘å·²ç¼´ 4:åˆåŒå·²ç­¾ 5:ä¸šä¸»å–æ¶?6:å·¥å¤´å–æ¶? 7:ç³»ç»Ÿå–æ¶? 8:é€€æ¬¾æœªè¿”è¿? 9:åº”ç¼´æ»¡æŠµ,'
	public String orderstatename;// è®¢å•çŠ¶æ€åç§°
	public String estateid;
	public String estatename;
	public String loudong;// æ¥¼å¹¢ éœ€é™¤ä»¥100,
	public String fangno;// å®¤å·,
	public String area;// æˆ¿å±‹é¢ç§¯+mÂ²
	public String roomtypeshicount;// å®¤];,
	public String roomtypetingcount;// å?];,
	public String roomtypeweicount;// å?,
	public String zxtypename;// è£…ä¿®åç§°,
	public String shigongmoney;// æ–½å·¥é‡‘é¢,
	public String createtime;// è®¢å•åˆ›å»ºæ—¶é—´,
	public String kaigongdate;// å¼€å·¥æ—¶é—?
	/**
	 * paidmoney, dongjiemoney and needdongjiemoney are separate texts, and this class enforces no
	 * relation among them; parse each one before comparing.
	 */
	public String paidmoney;// å·²ç¼´é‡?
	public String dongjiemoney;// å·²å†»ç»“,
	public String needdongjiemoney;// åº”ç¼´é‡?
	public String baozhangdesc;// ä¿è¯é‡‘å·²ç¼´æç¤ºæ–‡å­?
	/**
	 * ordercancelbtn is text, not a boolean, so callers decide which values count as enabled.
	 */
	public String ordercancelbtn;// æ˜¯å¦å¯ç‚¹å‡»é€€æ¬¾æŒ‰é’®
	/**
	 * The bank fields from here down are left out of toString, so logging an OrderDetail does not
	 * print card or account data.
	 */
	public String bankcardno;// é“¶è¡Œå¡å¡å·
	public String bankname;// é“¶è¡Œå¡è´¦æˆ?
	public String bankcode;// è”è¡Œå?
	public String bankusername;// æŒå¡äººå§“å?
	public String bankprovince;// å¼€æˆ·è¡ŒçœÖ?
	public String bankcity;// å¼€æˆ·è¡ŒåŸå¸?
	
	/**
	 * Java serialization of an OrderDetail also walks paylist and the list inside it, so each
	 * element that list holds must be Serializable. PayList has no toString override, so it prints
	 * only as class name and hash.
	 */
	public PayList paylist;

	@Override
	public String toString() {
		return "OrderDetail [orderid=" + orderid + ", gzsoufunid="
				+ gzsoufunid + ", gzrealname=" + gzrealname + ", gzmobile="
				+ gzmobile + ", yzsoufunname=" + yzsoufunname + ", yzrealname="
				+ yzrealname + ", yzmobile=" + yzmobile + ", orderstate="
				+ orderstate + ", orderstatename=" + orderstatename
				+ ", estateid=" + estateid + ", estatename=" + estatename
				+ ", loudong=" + loudong + ", fangno=" + fangno + ", area="
				+ area + ", roomtypeshicount=" + roomtypeshicount
				+ ", roomtypetingcount=" + roomtypetingcount
				+ ", roomtypeweicount=" + roomtypeweicount + ", zxtypename="
				+ zxtypename + ", shigongmoney=" + shigongmoney
				+ ", createtime=" + createtime + ", kaigongdate=" + kaigongdate
				+ ", paidmoney=" + paidmoney + ", dongjiemoney=" + dongjiemoney
				+ ", needdongjiemoney=" + needdongjiemoney + ", baozhangdesc="
				+ baozhangdesc + ", ordercancelbtn=" + ordercancelbtn
				+ ", paylist=" + paylist + "]";
	}

}
