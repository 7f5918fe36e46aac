package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Result of a call-out request. issuccess holds "1" for success and "0" for failure, as text
 * rather than a number.
 */
public class NewCallOutEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 1 成功 0失败 */
	public String issuccess;
	public String errormessage;// 错误信息
	public String calloutnum;// 拨号服务器返回的手机号
	public String fictitiousphone;// the number H dials (OutCallActivityNew)
}
