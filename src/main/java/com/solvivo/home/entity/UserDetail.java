/*
 * Serializable user summary of twenty-four public string fields, covering status, rank, amounts,
 * owner, house, style, order state, designer and kaigongdate, plus one OrderFollowUp.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category 个人中心首页
 *
 */
public class UserDetail  implements Serializable {
public String issuccess;
public String errormessage;
public String GzSoufunid;
public String Gzname;
public String estateid;
public String estatename;
public String dpname;
public String CurSumAmount;
public String UserRank;
public String UserRankName;
public String Userpremoney;
public String ownername;
public String ownerphone;
public String room;
public String houseuse;
public String houseStatus;
public String Area;
public String styleName;
public String styleid;
public String orderstatename;
public String dpid;
public String designername;
public String designersoufunid;
public String kaigongdate;
/**
 * Serializing a UserDetail with a non-null orderfollowup also writes that object, which fails with
 * NotSerializableException unless OrderFollowUp is Serializable.
 */
public OrderFollowUp orderfollowup;
}
