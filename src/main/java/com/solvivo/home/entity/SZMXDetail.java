/*
 * Top-level holder of servertime and message strings plus an SZMXContent, which toString prints
 * nested inside its own text.
 */
package com.solvivo.home.entity;

/**
 * 实战明细 主实体类
 * 
 *
 */
public class SZMXDetail{

	public String servertime;
	public String message;
	public SZMXContent content;

	@Override
	public String toString() {
		return "SZMXDetail [servertime=" + servertime + ", message=" + message + ", content=" + content + "]";
	}
	


}
