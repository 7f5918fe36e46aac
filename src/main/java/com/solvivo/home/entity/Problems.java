/*
 * Holds status fields plus one problem's ids, texts, timestamps and the to- fields, all as
 * Strings. There is no toString override.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * é—®é¢˜åˆ—è¡¨è¿”å›å€?
 * 
 */
public class Problems implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String issuccess;
	public String errormessage;
	public String count;
	public String problemid;//é—®é¢˜id
	public String typeid;//é—®é¢˜åˆ†ç±»id
	public String description;//æ—¥å¿—æè¿°
	public String statusid;//é—®é¢˜çŠ¶æ€?
	public String lastmodifytime;//æœ€åä¿®æ”¹æ—¶é—?
	public String buildprocess;//æ–½å·¥é˜¶æ®µ
	/**
	 * imagestrs is one String, not a list, so callers split it themselves and must allow for null.
	 */
	public String imagestrs;//"å›¾ç‰‡å­—ç¬¦ä¸²ï¼Œå¯ä¸ºnull
	/**
	 * The to- fields are plain text, and nothing here limits their values; compare them with
	 * equals.
	 */
	public String toconsultant;//"æ˜¯å¦æŠ„é€å’¨è¯¢å¸ˆ0:å¦ 1ï¼šæ˜?,
    public String tocustomer;
    public String tosupervisor;
    public String toforeman;
    public String todesigner;
    public String todescription;
    public String businessarea;
	public String typename;
	public String statusname;
}
