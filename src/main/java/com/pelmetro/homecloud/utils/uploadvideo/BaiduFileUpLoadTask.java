package com.pelmetro.homecloud.utils.uploadvideo;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 视频上传到百度云点播（VOD）：参数为本地视频路径，结果为点播返回的 mediaId（失败为 null）
 */
public class BaiduFileUpLoadTask extends AsyncTask<String, Void, String> {

	static final String VOD_HOST = System.getProperty("solvivo.server", "http://vod.bj.baidubce.com");

	@Override
	protected String doInBackground(String... strings) {
		if (strings == null || strings.length == 0 || TextUtils.isEmpty(strings[0])) {
			return null;
		}
		File file = new File(strings[0]);
		if (!file.exists()) {
			return null;
		}
		try {
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(300, TimeUnit.SECONDS).writeTimeout(300, TimeUnit.SECONDS).build();
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("title", file.getName())
					.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
					.build();
			Request request = new Request.Builder().url(VOD_HOST + "/v1/media").post(body).build();
			Response response = client.newCall(request).execute();
			try {
				if (!response.isSuccessful() || response.body() == null) {
					return null;
				}
				String mediaId = new JSONObject(response.body().string()).optString("mediaId");
				return TextUtils.isEmpty(mediaId) ? null : mediaId;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
