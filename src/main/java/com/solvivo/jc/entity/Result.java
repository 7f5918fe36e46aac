/*
 * Generic server reply holding result, success flag, message, server time and paging counts, all
 * kept as raw strings that callers must convert themselves.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 结果对象
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public String result; // 结果

	public String issuccess; // 是否成功

	public String message; // 消息

	public String currenttime; // 服务器当前时间

	public String totalcount; // 总的条目

	public String totalnum; // 总条目

	public String count; // 返回时总共的条目

	public String page; // 返回数据的页

	/**
	 * Prints every field except issuccess, in declaration order.
	 */
	@Override
	public String toString() {
		return "Result{" +
				"result='" + result + '\'' +
				", message='" + message + '\'' +
				", currenttime='" + currenttime + '\'' +
				", totalcount='" + totalcount + '\'' +
				", totalnum='" + totalnum + '\'' +
				", count='" + count + '\'' +
				", page='" + page + '\'' +
				'}';
	}
}
