/*
 * Serializable record of one sign-in: projname, projcode, signtime, signinfo, mobiletype, signx,
 * signy and signid, all strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category 签到历史记录
 * 
 */
public class SignHistory implements Serializable {

	private static final long serialVersionUID = 1;

	public String projname;
	public String projcode;
	public String signtime;
	public String signinfo;
	public String mobiletype;
	public String signx;
	public String signy;
	public String signid;

}
