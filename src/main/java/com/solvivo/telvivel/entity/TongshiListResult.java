/*
 * Colleague list response: an outcome code and message together with the list of TongshiBean
 * entries.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;
import java.util.List;

public class TongshiListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 请求状态
	 */
	public String OutCode;
	/**
	 * 请求返回信息
	 */
	public String OutMessage;
	public List<TongshiBean> IM_ColleagueInfoList;
}
