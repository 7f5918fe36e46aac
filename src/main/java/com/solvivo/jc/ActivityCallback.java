package com.solvivo.jc;

/**
 * 页面共用的常量(BaseActivity 实现此接口): 支付页面的地址, 以城市拼音结尾
 */
public interface ActivityCallback {
	/** 添加银行卡页面 */
	String bankCardUrl = System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/bankcardadd.html?From=zxb&city=";
	/** 实名认证审核页面 */
	String av = System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/authentication.html?From=zxb&city=";
	/** 提现页面 */
	String withdrawUrl = System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/withdraw.html?From=zxb&city=";
}
