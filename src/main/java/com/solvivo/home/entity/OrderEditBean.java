/*
 * Status holder with issuccess, errormessage and orderid, plus two extra message fields, debugmsg
 * and mobilemsg, all as text. toString prints all five.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * ç»´æŠ¤å·¥é•¿è®¢å•ä¿¡æ¯æ¥å£ï¼›ç»´æŠ¤è¢è´¹ç”¨æ˜ç»†æ¥å£ï¼›æ–½å·¥äººå‘˜ä¸ªäººä¿¡æ¯ä¿®æ”
 */
public class OrderEditBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String issuccess;
	public String errormessage;
	public String orderid;
	/**
	 * debugmsg and mobilemsg are independent of errormessage, and nothing here picks which one to
	 * show.
	 */
	public String debugmsg;
	public String mobilemsg;

	@Override
	public String toString() {
		return "OrderEditBean [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", orderid=" + orderid + ", debugmsg="
				+ debugmsg + ", mobilemsg=" + mobilemsg + "]";
	}

}
