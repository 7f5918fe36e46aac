package com.solvivo.jc.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 http 请求(在子线程中调用)
 */
public class HttpClient {
	private static final int TIMEOUT = 20000;

	/** GET 请求, 应答不是 2xx 时抛出 SolviVoNetException */
	public HttpResponse get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new SolviVoNetException("HTTP " + code + " " + url);
		}
		return new HttpResponse(code, conn.getInputStream());
	}
}
