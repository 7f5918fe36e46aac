package com.pelmetro.homecloud;

/**
 * 常用的页面地址(都在 solvivo.server 设置的服务器上)
 */
public interface SolvivoConstants {
	String SERVER = System.getProperty("solvivo.server", "https://appcloud.example");
	/** 用户协议 */
	String URL_PROTOCOL = SERVER + "/html/protocol.html";
	/** 企业认证说明 */
	String URL_QYRZ = SERVER + "/html/qyrz.html";
	/** 隐私权政策 */
	String URL_YINSIQUAN = SERVER + "/html/yinsiquan.html";
}
