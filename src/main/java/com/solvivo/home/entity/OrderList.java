package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * å·¥é•¿è®¢å•åˆ—è¡¨æ¥å£
 */
public class OrderList implements Serializable {

	/**
	 * Fixed serial version. This class defines no toString, so logs show only the default identity
	 * string.
	 */
	private static final long serialVersionUID = 1L;
	
	public String orderstatename;//è®¢å•çŠ¶æ€åç§°
	public String orderstate;//è®¢å•çŠ¶æ?1ï¼šç§Ÿæˆ¿å’¨è¯¢2ï¼šç”Ÿæˆè®¢å?3ï¼šä¿è¯é‡‘å·²ç¼´ 4:åˆåŒå·²ç­¾ 5:ä¸šä¸»å–æ¶?6:å·¥å¤´å–æ¶? 7:ç³»ç»Ÿå–æ¶? 8:é€€æ¬¾æœªè¿”è¿? 9:åº”ç¼´æ»¡æŠµ,'
	public String yzsoufunname;//éªŒæ”¶æœç‹å?
	public String orderid;//è®¢å•id
	public String ownername;//ä¸šä¸»å§“å
	public String ownersoufunid;//ä¸šä¸»æœç‹id
	public String ownerphone;//ä¸šä¸»å§“åç”µè¯?
	public String ownerid;//ä¸šä¸»id
	public String userrank;//ç”¨æˆ·ç­‰çº§
	/**
	 * issend is a string flag with the two values listed, 1 and 0.
	 */
	public String issend;//æ˜¯å¦å›æ”¾1:å·²å‘é€? 0:æœªå‘é€?
	public String followstate;//ç”¨æˆ·æ¥æºæ ‡è¯†

}
