/*
 * Holds one order row of twenty-three Strings: status fields, times, customer and estate data,
 * issupervisor, the yanshou fields, yz contact fields and group data. toString prints fifteen of
 * them. It leaves out logo, estateid, yzphone, yzsoufunid, yzsoufunname, groupid, isingroup and
 * estateremark, which stay readable directly.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * éªŒæ”¶åˆ—è¡¨è¿”å›å€?
 * 
 */
public class ProjectList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String issuccess;
	public String errormessage;
	public String count;
	public String orderid;
	public String createtime;
	/**
	 * lastmoditytime is spelled this way, so any code that maps values by field name must use that
	 * spelling.
	 */
	public String lastmoditytime;
	public String customername;
	/**
	 * status is a code held as text; compare it with equals, not ==.
	 */
	public String status; //è®¢å•çŠ¶æ(0:ç§Ÿæˆ¿å’¨è¯¢ 1:ç­¾åˆåŒ? 2:ç”Ÿæˆè®¢å• 3:ä¿è¯é‡‘å·²ç¼´   5:ä¸šä¸»å–æ¶?  6:è¢å–æ¶?  7:ç³»ç»Ÿå–æ¶? 8:é€€æ¬¾æœªè¿”è¿? 9:åº”ç¼´æ»¡æŠ? ) 
	public String estatename;
	public String logo;
	public String buildprocess;
	/**
	 * issupervisor is text, not a boolean; this class places no limits on its values.
	 */
	public String issupervisor; //0 -æˆ?  1 -éä¸Šçº¦æ—¶é—? 2 -æœªè®¤è¯äºº å‘˜(æ— æˆæœ? 3 -è®¢å•æœªäº¤çº³ ä¿è¯é‡? type=futureéªŒæ”¶å¸Œæœ›æ—¶æ— æ•ˆ 4 -æ–°æ‰‹éªŒæ”¶ä»·æŠµå‡? å¤±è´¥
	public String haswaityanshou;
	public String yanshouid;
	public String yanshouname;
	public String yanshoutime; //é¢„çº¦éªŒæ”¶æ—¶é—´
	public String estateid;
	public String yzphone;
	public String yzsoufunid;
	public String yzsoufunname;
	public String groupid;
	public String isingroup; //å·¥é•¿æ˜¯å¦åœ¨ç»„ å¦ 0  1æ˜?
	public String estateremark;
	
	@Override
	public String toString() {
		return "ProjectList [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", orderid=" + orderid
				+ ", createtime=" + createtime + ", lastmoditytime="
				+ lastmoditytime + ", customername=" + customername
				+ ", status=" + status + ", estatename=" + estatename
				+ ", buildprocess=" + buildprocess + ", issupervisor="
				+ issupervisor + ", haswaityanshou=" + haswaityanshou
				+ ", yanshouid=" + yanshouid + ", yanshouname=" + yanshouname
				+ ", yanshoutime=" + yanshoutime + "]";
	}

}
