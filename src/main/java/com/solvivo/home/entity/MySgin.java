/*
 * Groups begin and end addresses and dates with user, ownername, loupanname and list, all as
 * public Strings. toString prints all eight fields.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * ç­¾åˆ°æˆåŠŸåè¿”å›ä¿¡æ?æ•°æ®åº“å­—æ®µä¼ æ•°ç»„æ— éœ€è½¬Öµï¼åç§°å¿…é¡»ä¸åå°ä¸€ç”?
 * 
 */
public class MySgin implements Serializable{
    public String beginaddress; // ç­¾åˆ°åœ°å€,
    public String begindate; // ç­¾åˆ°æ—¶é—´,
    public String user; //ç­¾åˆ°å¤±è´¥åæç¤ºä¿å­?

    public String ownername; // ä¸šä¸»å§“å,
    public String loupanname; // æ¥¼ç›˜åç§°,
    
    /**
     * list is a single String, not a collection, so a caller that needs separate items must split
     * or parse it itself.
     */
    public String list;
    //endæ—¶é—´
    public String enddate;
    public String endaddress;
	
	@Override
	public String toString() {
		return "MySgin [ownername=" + ownername + ", loupanname=" + loupanname
				+ ", begindate=" + begindate + ", enddate=" + enddate
				+ ", beginaddress=" + beginaddress + ", list=" + list
				+ ", user=" + user + ", endaddress=" + endaddress + "]";
	}
	
}
