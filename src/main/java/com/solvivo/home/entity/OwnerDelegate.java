package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * ç»çºªäº?-æˆ‘çš„å§”æ‰˜ï¼ˆä¸šä¸»å§”æ‰˜ï¼?
 */
public class OwnerDelegate implements Serializable {
	/**
	 * No serialVersionUID is declared. Every field is a raw string that stays null when unset.
	 */
	public String projcode; // ç¼–å·
	public String projname; // æ ‡é¢˜
	public String delegatemode; //å§”æ‰˜æ¨¡å¼
	public String price; //ä»·æ ¼
	public String address; //ç§Ÿæˆ¿åœ°å€
	public String delegatedate; //å§”æ‰˜æ—¥æœŸ
	public String purpose; //ç§Ÿæˆ¿ç›®çš„
	public String district; //åœ°åŒº
	public String comarea; //å•†åœˆ
	public String hall; //å®¢å…
	public String room; //å®¤
	public String toilet; //å«?
	public String requirementtime; //ç§Ÿæˆ¿æ—¶é—´
	public String houseid; //æˆ¿æºç¼–å·
	public String buildingarea; //é¢ç§¯
	public String minprice; //æœ€ä½ä»·æ ?
	public String maxprice; //æœ€é«˜ä»·æ ?
	/**
	 * status is a string code with the values listed, to be compared as text.
	 */
	public String status; // "çŠ¶æ€?è‰ç¨¿ 2å·²å‘å¸ƒ 3æœªå¥‘çº? 4å·²å¥‘çº? "
	public String sex; // æ€§åˆ«
	public String linkman; //è”ç³»äºº
	public String pricetype; //ä»·æ ¼ç±»å‹
	public String leasestyle; //è¦ç§Ÿæ–?
	public String telephone; //ç”µè¯
	public String other; //å¤‡æ³¨
	/**
	 * The id is stored as a string even though the existing comment describes it as numeric.
	 */
	public String delegateandagentid; //å§”æ‰˜ç»çºªäººid(æ•°å­—)
}
