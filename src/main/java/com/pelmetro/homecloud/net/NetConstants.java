package com.pelmetro.homecloud.net;

import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * 接口地址
 */
public class NetConstants {
	private static final String SCHEME = UtilsLog.isTest ? "http://" : "https://";
	/** 默认服务 */
	public static final String HTTP_URL = SCHEME + UtilsLog.HTTP_HOST_Z + "/";
	/** 新房云服务 */
	public static final String HTTP_URL_XF = SCHEME + UtilsLog.HTTP_HOST_XF;
	/** 新房工作台服务 */
	public static final String HTTP_URL_XFGZT = SCHEME + UtilsLog.HTTP_HOST_XF + "gzt/";
}
