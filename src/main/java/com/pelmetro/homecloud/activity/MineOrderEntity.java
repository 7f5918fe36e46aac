/*
 * Serializable holder for a response's code, data, error code, message and total, all kept as
 * strings.
 */
package com.pelmetro.homecloud.activity;

import java.io.Serializable;

public class MineOrderEntity implements Serializable{
	public String code;
	public String data;
	public String errorCode;
	public String message;
	public String total;
}
