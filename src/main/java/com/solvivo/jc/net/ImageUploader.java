package com.solvivo.jc.net;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.solvivo.jc.utils.BitmapUtils2;
import com.solvivo.jc.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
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

	/** 请求接口, 应答的 xml 以 root 节点为一条数据解析为 QueryResult */
	public static <T> com.solvivo.jc.entity.QueryResult<T> requestQueryResult(Map<String, String> params, String root,
			Class<T> clazz) throws Exception {
		return JsonParser2.parseQueryResult(request(params), root, clazz);
	}

	/** 逆地理编码(坐标查地址), 返回应答文本 */
	public static String requestGeocode(Map<String, String> params) throws IOException {
		okhttp3.HttpUrl.Builder url = okhttp3.HttpUrl.parse(LogUtils.serverUrl + "/geocoder/v2/").newBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			url.addQueryParameter(e.getKey(), e.getValue());
		}
		Response response = client.newCall(new Request.Builder().url(url.build()).get().build()).execute();
		try {
			return response.body() == null ? null : response.body().string();
		} finally {
			response.close();
		}
	}

	/** 上传一张图片(原样), 返回图片地址; 失败为 null */
	public static String upload(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return uploadFile(new File(path));
	}

	/** 大图先压缩(长边至多 1280)再上传, 返回图片地址; 失败为 null */
	public static String uploadLarge(String path) {
		Bitmap bitmap = BitmapUtils2.loadBitmap(path);
		if (bitmap == null) {
			return upload(path);
		}
		try {
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > 1280) {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1280 / side, bitmap.getHeight() * 1280 / side, true);
			}
			File out = File.createTempFile("upload", ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} finally {
				fos.close();
			}
			String url = uploadFile(out);
			out.delete();
			return url;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** multipart 上传到接口主机的 upload, 应答 json 的 url */
	private static String uploadFile(File file) {
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
		String url = LogUtils.scheme + "://" + LogUtils.interfaceHost + "/upload";
		try {
			Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
			try {
				if (!response.isSuccessful() || response.body() == null) {
					return null;
				}
				return JSONObject.parseObject(response.body().string()).getString("url");
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 请求接口主机(type 1): isPost 时参数作为 POST 表单发送, 否则同 request 以 GET 发送; 返回应答文本 */
	public static String sendRequest(Map<String, String> params, boolean isPost, int type) throws IOException {
		if (!isPost) {
			return request(params);
		}
		String url = AfinalHttpApi.getInstance().buildInterfaceUrl(new java.util.HashMap<String, String>());
		okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				form.add(e.getKey(), e.getValue());
			}
		}
		Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
		try {
			if (!response.isSuccessful()) {
				throw new SolviVoNetException("HTTP " + response.code() + " " + url);
			}
			return response.body() == null ? null : response.body().string();
		} finally {
			response.close();
		}
	}

	/** 以 GET 请求接口主机(type 1), 返回应答文本 */
	public static String sendDefaultRequest(Map<String, String> params, int type) throws IOException {
		return request(params);
	}
}
