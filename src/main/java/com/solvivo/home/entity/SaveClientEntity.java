/*
 * Serializable reply holding issuccess, errormessage and orderid as plain public strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 会议报名
 *
 */
public class SaveClientEntity implements Serializable {


	public String errormessage;
	public String issuccess;
	public String orderid;
	
}
