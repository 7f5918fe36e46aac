/*
 * Sends one local file as a multipart POST with Apache HttpClient in the background, then reports
 * the server reply through PostBackCallback on the main thread. onPreExecute shows the optional
 * progress view, doInBackground builds and executes the request with the headers held in mHeader,
 * and onPostExecute hides the view and passes on the reply, a success flag and the caller's
 * object.
 */
package com.solvivo.telvivel.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Posts the file at path params[1] as the multipart part "data" to URL params[0] and hands the
 * response body to the callback, or null on any failure.
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {
	private PostBackCallback mBackData;
	private Map<String, String> mHeader;
	private final String TAGS = "FilePostUpload";
	private Object mObject;
	private View mProgressBar;

	/**
	 * The first two constructors fill mHeader from ChatInit.getHttpHeaders(); only the third keeps
	 * the map it is given.
	 */
	public FilePostUpload(PostBackCallback backData,
			Map<String, String> header, String city) {
		this.mBackData = backData;
		this.mHeader = ChatInit.getHttpHeaders();
	}

	public FilePostUpload(PostBackCallback backData,
			Map<String, String> header, View progressBar, Object object,
			String city) {
		this.mBackData = backData;
		this.mHeader = ChatInit.getHttpHeaders();
		this.mObject = object;
		this.mProgressBar = progressBar;
	}

	public FilePostUpload(PostBackCallback backData,
			Map<String, String> header, Object object) {
		this.mBackData = backData;
		this.mHeader = header;
		this.mObject = object;
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		// A missing URL or file path returns null before any client is created, and onPostExecute
		// then reports failure.
		if (params.length < 2 || TextUtils.isEmpty(params[0])
				|| TextUtils.isEmpty(params[1]))
			return null;
		Log.e(TAGS, "上传的参数为：" + params[0] + "~~~" + params[1]);
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			// Allows 8 s to connect and 30 s of socket inactivity; either timeout throws into the
			// catch and the result stays null.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT,
					30000);
			
			HttpPost httpPost = new HttpPost(params[0]);
			httpPost.setHeader("ContentType", "multipart/form-data");
			httpPost.setHeader("enctype", "multipart/form-data");
			UtilsLog.e(TAGS, "aaaaaaaaaaaaaaaaaa");
			if (mHeader != null) {
				// Each entry is appended with addHeader, so a name already set on the request ends
				// up with both values.
				for (Map.Entry<String, String> entry : mHeader.entrySet()) {
					UtilsLog.e(TAGS, "====="+entry.getKey()+"====="+entry.getValue());
					httpPost.addHeader(entry.getKey(), entry.getValue());
				}
			}
			MultipartEntity multipartContent = new MultipartEntity();
			// The file is read when the request is written, so a missing or unreadable file throws
			// during execute and the result is null.
			ContentBody fileBody = new FileBody(new File(params[1]));
			multipartContent.addPart("data",fileBody);
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// Only status 200 keeps the body as the result; any other status logs the body and
			// returns null.
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.e(TAGS, "上传返回OK：");
				HttpEntity resEntity = response.getEntity();
				serverResponse = EntityUtils.toString(resEntity);
			} else {
				UtilsLog.e(TAGS, "code====="+EntityUtils.toString(response.getEntity()));
			}
		} catch (Exception e) {
			Log.e(TAGS, "图片上传出现异常=" + e.toString());
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases this one-off client's connections
				// whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.i("mylog", "serverResponse" + serverResponse);
		return serverResponse;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		// A null or empty body counts as failure, so a 200 reply with no content is reported
		// false.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true, mObject);
		} else {
			mBackData.onPostBack(result, false, mObject);
		}
		super.onPostExecute(result);
	}

}
