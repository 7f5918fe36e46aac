/*
 * Summarises one order as ten public Strings: ids, estatename, createtime, state code and label,
 * two real names, shigongmoney, curstage and paymoney. toString prints all ten.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›å€¼å·¥å?
 * 
 */
public class Order implements Serializable{
	private static final long serialVersionUID = -2546671526857915441L;
	public String orderid;
	public String estatename;
	public String createtime;
	/**
	 * orderstate is a code held as text, with orderstatename as its label; compare it with equals,
	 * not ==.
	 */
	public String orderstate;// è®¢å•çŠ¶æ?1ï¼šç§Ÿæˆ¿å’¨è¯¢2ï¼šç”Ÿæˆè®¢å?3ï¼šä¿è¯é‡‘å·²ç¼´ 4:åˆåŒå·²ç­¾ 5:ä¸šä¸»å–æ¶?6:å·¥å¤´å–æ¶? 7:ç³»ç»Ÿå–æ¶? 8:é€€æ¬¾æœªè¿”è¿? 9:åº”ç¼´æ»¡æŠµ,'
	public String orderstatename;
	public String gzrealname;
	public String yzrealname;
	/**
	 * Money values are text, so arithmetic needs parsing, for example new
	 * BigDecimal(shigongmoney), which throws on null or non-numeric input.
	 */
	public String shigongmoney;
	public String curstage;// æ–½å·¥é˜¶æ®µ
	public String paymoney;// å®‰å…¨ä¿è¯é‡?
	@Override
	public String toString() {
		return "Order [orderid=" + orderid + ", estatename=" + estatename
				+ ", createtime=" + createtime + ", orderstate=" + orderstate
				+ ", orderstatename=" + orderstatename + ", gzrealname="
				+ gzrealname + ", yzrealname=" + yzrealname + ", shigongmoney="
				+ shigongmoney + ", curstage=" + curstage + ", paymoney="
				+ paymoney + "]";
	}

}
