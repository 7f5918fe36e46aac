/*
 * Holds a result code, message and attupdate, followed by an entrust record: ID, projcod,
 * projname, address, purpose, district, comarea, kitchen, room, hall, toilet, price, area, user
 * and contact fields, delegate counts, status and agentid. All are public Strings, and toString
 * prints all thirty-five in declaration order.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * å¢åŠ ç§Ÿæˆ¿å§”æ‰˜è¿”å›å€?
 */
public class QGEntrust implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across field edits; changing it
     * rejects older data.
     */
    private static final long serialVersionUID = 5028633458406217766L;

	/**
	 * result is a code held as text; compare it with equals.
	 */
	public String result;//",//ä¸‹å•ç»“æœ+1 æˆåŠŸ 0å¤±è´¥
	public String message;//"ä¸šä¸»ä¿®æ”¹æˆåŠŸ", //æç¤ºä¿¡æ¯
	public String attupdate; //æ˜¯å¦éœ€è¦æ›´æ–°  1:éœ€è¦æ›´æ–?
	
	/**
	 * ID is the only uppercase field name, so name-based mapping must match that exact case.
	 */
	public String ID;
	public String projcod;
	public String projname;
	public String address;
	public String purpose;
	public String district;
	public String comarea;
	public String kitchen;
	public String room;
	public String hall;
	public String toilet;
	public String houseage;
	public String maxprice;
	public String buildingarea;
	public String forward;
	public String fitment;
	public String floor;
	public String baseservice;
	public String userid;
	public String usertype;
	public String username;
	public String linkman;
	public String sex;
	public String telephone;
	public String remark;
	/**
	 * maxdelegatenum and currentdelegatenum are separate texts, and this class never compares
	 * them; parse both before checking one against the other.
	 */
	public String maxdelegatenum; //æœ€å¤§å§”æ‰˜æ•?
	public String insertdate; //æˆ¿æºåˆ›å»ºæ—¶é—´
	public String registdate; //ç”¨æˆ·æ³¨å†Œæ—¶é—´
	/**
	 * toString includes ip, telephone and linkman, so logging this object writes them out.
	 */
	public String ip; //æ³¨å†Œæ—¶çš„IPåœ°å€
	public String currentdelegatenum; //å½“å‰å§”æ‰˜æ•°é‡
	public String status; //æˆ¿æºå®¡æ ¸çŠ¶æ€?-1æœªå®¡æ ?1å®¡æ ¸ä¸é€šè¿‡ 2å®¡æ ¸é€šè¿‡))å¾…å‘å¸ƒ))
	public String agentid; //å§”æ‰˜ç»çºªäººID

	@Override
	public String toString() {
		return "QGEntrust [result=" + result + ", message=" + message
				+ ", attupdate=" + attupdate + ", ID=" + ID + ", projcod="
				+ projcod + ", projname=" + projname + ", address=" + address
				+ ", purpose=" + purpose + ", district=" + district
				+ ", comarea=" + comarea + ", kitchen=" + kitchen + ", room="
				+ room + ", hall=" + hall + ", toilet=" + toilet
				+ ", houseage=" + houseage + ", maxprice=" + maxprice
				+ ", buildingarea=" + buildingarea + ", forward=" + forward
				+ ", fitment=" + fitment + ", floor=" + floor
				+ ", baseservice=" + baseservice + ", userid=" + userid
				+ ", usertype=" + usertype + ", username=" + username
				+ ", linkman=" + linkman + ", sex=" + sex + ", telephone="
				+ telephone + ", remark=" + remark + ", maxdelegatenum="
				+ maxdelegatenum + ", insertdate=" + insertdate
				+ ", registdate=" + registdate + ", ip=" + ip
				+ ", currentdelegatenum=" + currentdelegatenum + ", status="
				+ status + ", agentid=" + agentid + "]";
	}

	

	
}
