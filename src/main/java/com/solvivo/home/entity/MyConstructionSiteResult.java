/*
 * Status holder with issuccess, errormessage and count as public Strings. Unlike most of its
 * siblings, it is not Serializable.
 */
package com.solvivo.home.entity;

/**
 * æˆ‘çš„æ–½å·¥ä¿¡æ¯ç­‰ç»“æœä¿¡æ? æ•°æ®åº“å­—æ®µä¼ æ•°ç»„æ— éœ€è½¬Öµï¼åç§°å¿…é¡»ä¸åå°ä¸€ç”?
 * 
 */
public class MyConstructionSiteResult {
	public String issuccess; // 1,
	public String errormessage; // æˆåŠŸ,
	/**
	 * count is text, so callers must parse it and handle null or non-numeric values.
	 */
	public String count; // 77
	
	@Override
	public String toString() {
		return "MyConstructionSiteResult [issuccess=" + issuccess + ", errormessage=" + errormessage + ", count="
				+ count + "]";
	}
	
}
