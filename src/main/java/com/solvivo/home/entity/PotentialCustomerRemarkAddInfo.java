/*
 * Holds only issuccess and errormessage as text, with a fixed serialVersionUID and no toString
 * override.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è´Ÿè´£ äººå‘˜å…³äºè·Ÿè¿›æŸä¸ªæ½œåœ¨å®¢æˆ·è¿›è¡Œå¤‡æ³¨æ·»åŠ ã€æ–°å¢æ½œåœ¨å®¢æˆ·ã€å°†æ½œåœ¨å®¢æˆ·å˜æ›´ä¸ºæŸä¸šä¸»çš„æ“ä½œ 
 */
public class PotentialCustomerRemarkAddInfo implements Serializable {
	private static final long serialVersionUID = 9117485445106097599L;
	/**
	 * issuccess is text, not a number or boolean, so compare it with equals.
	 */
	public String issuccess;

	/**
	 * 1ã€æ·»åŠ å¤‡æ³¨ï¼? æˆåŠŸ 2ã€æ–°å¢æ½œåœ¨å®¢æˆ· ï¼šç”¨æˆ·å?æ‰‹æœºå·?å·²å­˜åœ? 3ã€å°†æ½œåœ¨å®¢æˆ·å˜æ›´ä¸ºæŸç”¨æˆ·ï¼šå¤±è´¥-è¯¥ç”¨æˆ·ä¸æ˜¯åŒä¸€ç»„ç”¨æˆ·
	 */
	public String errormessage;

}
