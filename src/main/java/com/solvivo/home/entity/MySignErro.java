/*
 * Status holder with issuccess, errormessage and count as public Strings. It matches
 * MyConstructionSiteResult field for field but, unlike it, implements Serializable.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * ç­¾åˆ°å¤±è´¥åè¿”å›ä¿¡æ¯
 * 
 */
public class MySignErro implements Serializable{
    public String issuccess; // æ˜¯å¦æˆåŠŸ 1, 0
    public String errormessage; // é”™è¯¯ä¿¡æ¯,
    public String count;
	
	@Override
	public String toString() {
		return "MySignErro [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + "]";
	}
  
}
