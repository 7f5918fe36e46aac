package com.pelmetro.homecloud.net;

import com.pelmetro.homecloud.utils.UtilsLog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 生成接口请求用的 HttpClient：测试服务器(UtilsLog.isTest)只走 http，正式服务器另加 https
 */
public class HttpClientFactory {
	private static final int TIMEOUT = 20 * 1000;

	public static HttpClient getHttpClient() {
		RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		if (!UtilsLog.isTest) {
			registry.register("https", SSLConnectionSocketFactory.getSocketFactory());
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT).build();
		return HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry.build()))
				.setDefaultRequestConfig(config).build();
	}
}
