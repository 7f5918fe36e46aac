/*
 * Generic reply that carries a typed list alongside many fields for counts, paging, search, area
 * and top-ranked names. Only list is private, reached through getList and setList; the other
 * fields are public, and three of them also have accessors. Every instance field except list is a
 * String, so counts and times must be parsed.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CQueryResult<T> implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	
	/**
	 * Typed by T, so each caller picks the element type; it is null until setList is called.
	 */
	private ArrayList<T> list;
	public String ResultCode;
	public String TargetName;
	
	public String SaveType;
	public String projType;
	public String Type;
	public String ValueCust;
	public String FalseCust;
	public String ArgueCust;
	public String ConfirmCust;
	
	/***已接入数*/
	public String JoinCount;
	/***退客数*/
	public String RefundCount;
	/***买客比*/
	public String Bee;
	/***累计认购*/
	public String AllRefund;
    public String ResultMsg;
    public String ProjName;
    /***日接CALL*/
    public String DayCall;
    /***日带看*/
    public String DayCard;
    /***实际认购*/
    public String SFCard;
    public String SFCall;
    /***日接访*/
    public String AllVisit;
    /***明日预约*/
    public String Tomorrow;
    /***实际认访*/
    public String SFVisit;
    /***案场客*/
    public String CaseVist;
    /***累计接访*/
    public String AllCard;
    public String message;
	public String result;
	public String pageLimit;
	public String page;
	public String AddTime;
	/**1    是否成功【true|false】  
	 * 2    提示性的错误数据*/
	public String resultCount;
	 /**顾问id*/
	public String sellerid;
	/**搜索类型*/
	public String searchtype;
	public String searchurl;
	public String pagenum;
	/**最小时间*/
	public String discountBTime;
	/**最大时间*/
	public String discountETime;
	/**商圈地址*/
	public String shequsearchurl;
	/**商圈名*/
	public String shequname;
	/**商圈id*/
	public String shequcode;
	public String top_p_num;
	public String top_a_num;
	public String top_a_price;
	public String top_p_name;
	public String top_p_gs;
	public String top_a_img;
	public String top_p_img;
	public String top_a_name;

	public String city;
	public String citypy;
	/**
	 * projName and ProjName are separate fields differing only in case, as are PageNum and
	 * pagenum.
	 */
	public String projName;
	public String newcode;
	
	/**置业顾问字段*/
	public String PageSize;
	public String PageNum;
	public String AId;
	public String Agent;
	public String AgentAllCard;
	/**总带看*/
	public String AgentCard;

	public String Memo;
	/**累计案场客*/
	public String AllAgent;
	
	public ArrayList<T> getList() {
		return list;
	}

	/**
	 * Stores the given list itself, so later changes to it show through getList.
	 */
	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	public String getResultCode() {
		return ResultCode;
	}

	/**
	 * The parameter starts lower-case and the field upper-case, so the bare assignment sets the
	 * field.
	 */
	public void setResultCode(String resultCode) {
		ResultCode = resultCode;
	}

	public String getResultMsg() {
		return ResultMsg;
	}

	public void setResultMsg(String resultMsg) {
		ResultMsg = resultMsg;
	}

	public String getTargetName() {
		return TargetName;
	}

	public void setTargetName(String targetName) {
		TargetName = targetName;
	}

}
