/*
 * Generic holder of a private list of T, reached through getList and setList, plus public String
 * fields that callers use directly. Its accessor pairs are bound to the capitalised ResultCode,
 * ResultMsg and TargetName fields. The lower-case result, code, msg and message are independent
 * fields that no accessor reads.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResultComit<T> implements Serializable {

	/**
	 * Same numeric value as the id in QueryResult, but ids are checked per class, so the match
	 * links nothing; changing it here breaks reading previously serialized QueryResultComit data.
	 */
	private static final long serialVersionUID = 350954527188831321L;

	private ArrayList<T> list;

	public String ResultCode;
	public String ResultMsg;
	public String UserID;
	public String UserName;
	public String RoleID;
	public String RoleName;
	public String Company;
	public String Department;
	public String Position;
	public String Email;
	public String City;
	public String unReadTotalNum;

	/**
	 * These thirteen fields are set to null explicitly, which is the same value Java gives the
	 * other uninitialised String fields.
	 */
	public String ProjectOverview = null;
	public String View400 = null;
	public String ViewBrokerManager = null;
	public String PayReview = null;
	public String CashPooling = null;
	public String ViewTraffic = null;
	public String CustomerStatistic = null;
	public String CustomerList = null;
	public String DataExport = null;
	public String Channel = null;
	public String AllMoney = null;
	public String PageIndex = null;
	public String CurrentSize = null;

	public String TargetName;

	public String totalNum;
	public String code;

	public String message;

	public String result;
	public String PageNum;
	public String PageSize;

	public String page;
	public String msg;

	public String pageLimit;
	public String pagenum;
	public String resultCount;

	public String searchtype;
	public String searchurl;
	public String shequsearchurl;

	public String top_a_num;
	public String top_a_name;
	public String top_a_price;
	public String top_a_img;
	public String top_p_name;
	public String top_p_gs;
	public String top_p_img;
	public String top_p_num;

	public String sellerid;

	public String city;
	public String citypy;
	public String newcode;
	public String shequname;
	public String shequcode;

	public String success;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	public String getResultCode() {
		return ResultCode;
	}

	/**
	 * Writes ResultCode; the lower-case result field is separate and stays unchanged.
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
		this.TargetName = targetName;
	}
}
