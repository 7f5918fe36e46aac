package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * æ”¯ä»˜è¯¦æƒ…æ¥å£
 * 
 */
public class PayDetail implements Serializable {
	/**
	 * Fixed serial version for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * issuccess is a string code: 1, 0, or -1 as listed. Compare it as text.
	 */
	public String issuccess;// å…ƒç´ çŠ¶æ€?ï¼ˆ1ï¼šæˆåŠŸã€0ï¼šæ— æ•°æ®åˆ—è¡¨ã€-1ï¼šåå°æŠ¥é”™ï¼‰'
	public String errormessage;// é”™è¯¯ä¿¡æ¯'
	public String title;// æ•°æ®'
	public String content;// å†…å®¹
	public String createtime;// æ—¶é—´
	
}
