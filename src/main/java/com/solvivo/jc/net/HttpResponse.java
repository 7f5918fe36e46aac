package com.solvivo.jc.net;

import java.io.InputStream;

/**
 * 同步请求的应答: 状态码与应答体
 */
public class HttpResponse {
	private final int statusCode;
	private final InputStream body;

	public HttpResponse(int statusCode, InputStream body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** 应答体(读完后关闭) */
	public InputStream getBody() {
		return body;
	}
}
