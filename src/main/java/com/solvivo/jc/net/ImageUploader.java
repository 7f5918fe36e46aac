package com.solvivo.jc.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步的接口请求(在子线程里调用): 以GET请求接口主机, 返回应答文本或解析后的实体
 */
public class ImageUploader {

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

	/** 请求接口, 返回应答文本; 应答不成功时抛出 SolviVoNetException */
	public static String request(Map<String, String> params) throws IOException {
		String url = AfinalHttpApi.getInstance().buildInterfaceUrl(params);
		Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
		try {
			if (!response.isSuccessful()) {
				throw new SolviVoNetException("HTTP " + response.code() + " " + url);
			}
			return response.body() == null ? null : response.body().string();
		} finally {
			response.close();
		}
	}

	/** 请求接口, 应答的 xml 解析为实体 */
	public static <T> T request(Map<String, String> params, Class<T> clazz) throws Exception {
		return JsonParser2.parse(request(params), clazz);
	}
}
