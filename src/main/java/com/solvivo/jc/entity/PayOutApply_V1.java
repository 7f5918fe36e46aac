package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Wrapper for the pay-out apply result. content holds the returned data as raw text.
 */
public class PayOutApply_V1 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * "error" means a parameter error and "success" means the apply was submitted.
	 */
	public String message;
	public String servertime;
	public String content;
	//  "message": "",                  //"提示消息 error-参数错误  success-提交成功"
    //"servertime": "",    //"服务器时间"
    //"content": "",    //"返回的数据"

}
