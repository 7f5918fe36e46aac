/*
 * Generic data holder: a private list of T, reached only through getList and setList, beside many
 * public String fields that callers read and write directly. The three accessor pairs are bound to
 * the capitalised fields ResultCode, ResultMsg and TargetName. The lower-case resultCode and
 * resultMsg are separate fields that no accessor touches, as are Result and result, and AID and
 * AId.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResult<T> implements Serializable {
	
	/**
	 * Fixed serialization id; changing it makes instances serialized under the current value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 350954527188831321L;
	
	/**
	 * Serializing this object also serializes each list element, so it throws
	 * NotSerializableException if an element type T is not Serializable.
	 */
	private ArrayList<T> list;
	
	public String code;
	
	public String msg;
	
	public String TargetName;
	
	public String allcount;
	
	public String total_all;
	public String total_app;
	public String total_pc;
	
	public String count;
	
	public String totalCount;
	public String reportTime;
	public String startDate;
	public String endDate;
	public String SaveType;
	public String ResultCode;
	public String ResultMsg;
	public String page;
	public String message;
	public String success;
	
	/**
	 * Result is the only field with an initial value: it starts as an empty string, while every
	 * other String field starts null.
	 */
	public String Result = "";
	public String result;
	public String AgentAllCard;
	public String AllAgent;
	public String Agent;
	
	public String AllRefund;
	public String Tomorrow;
	public String AID;
	public String AgentCard;
	public String SFCard;
	public String AllCard;
	public String DayCard;
	public String StatETime;
	public String JoinCount;
	public String StatBTime;
	public String RefundCount;
	public String PageNum;
	public String PageSize;
	public String DtBegin;
	public String SFCall;
	public String AId;
	public String DtEnd;
	public String DayCall;
	
	public String zhkyye;
	public String resultCode;
	public String resultMsg;
	
	public String FalseCust;
	public String ValueCust;
	public String Totalpaycount;
	public String Totalsigncount;
	public String Totalcooperatorcount;
	public String Totalsellercount;
	public String Totallockcount;
	public String Totalrecommendcount;
	public String newVisit;
	public String SFVisit;
	public String AllVisit;
	public String CaseVist;
	public String AddTime;
	public String IsOld;
	public String Memo;
	public String ArgueCust;
	public String ConfirmCust;
	
	public String pageLimit;
	public String pagenum;
	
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
	
	public String avgpv;
	public String allperson;
	public String sellerid;
	
	public String Type;
	
	public String userName;
	
	public String city;
	public String citypy;
	public String newcode;
	public String shequname;
	public String shequcode;
	
	
	public String ProjectID;
	public String ProjectName;
	public String OrderTotalAmount;
	public String Count;
	
	public String resultCount;
	
	public String percent;
	
	public String Bee;
	
	
	/**
	 * Returns the stored list itself, not a copy, so the caller's changes show through; it is null
	 * until setList is called.
	 */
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
	 * Writes the capitalised ResultCode field; the separate resultCode field is left unchanged.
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
