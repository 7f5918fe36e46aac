/*
 * Top level of the third-party payment response: status code, success flag, message and server
 * time kept as strings, plus a ThirdPartyPaymentResultsEntity that wraps the single payment item,
 * all reached through setter/getter pairs.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**  
 * 第三方支付
 */
public class ThirdPartyPaymentDataEntity implements Serializable{
	private String code; 
	/**
	 * Held as a String, so callers compare text rather than read a boolean.
	 */
	private String issuccess;
	private String message;
	private ThirdPartyPaymentResultsEntity results;
	private String servertime;
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setIssuccess(String issuccess) {
		this.issuccess = issuccess;
	}
	public String getIssuccess() {
		return issuccess;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setResults(ThirdPartyPaymentResultsEntity results) {
		this.results = results;
	}
	public ThirdPartyPaymentResultsEntity getResults() {
		return results;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	public String getServertime() {
		return servertime;
	}
	
}
