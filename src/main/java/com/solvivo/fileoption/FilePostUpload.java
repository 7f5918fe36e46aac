/*
 * Uploads one local file as a multipart POST on a background thread and reports the server's reply
 * through a FileBackDataI callback on the UI thread. Each constructor fixes the header map and,
 * optionally, a view to show during the upload and an object to hand back. execute(url, path) then
 * runs onPreExecute, which shows the view, doInBackground, which sends the file with the stored
 * headers through a new DefaultHttpClient and returns the response body on status 200 or null
 * otherwise, and onPostExecute, which hides the view and calls onPostBack.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.net.RequestEntity;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;

import java.io.File;
import java.util.Map;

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

public class FilePostUpload extends AsyncTask<String, Void, String> {
	private final String TAGS = "FilePostUpload";
	/**
	 * Headers added to the POST in doInBackground; when null, only the two multipart headers are
	 * sent.
	 */
	private Map<String, String> mHeader;
	private FileBackDataI mBackData;
	private Object mObject;
	private View mProgressBar;

	/**
	 * 参数依次是监听，Header，控件,Object数据，城市。这个构造方法是当你想控制控件显示时调用，数据和文件路径是AsyncTask任务的参数
	 * 传入的header不使用，改用AgentHttpClient的公共Header
	 * @param backData
	 * @param header
	 * @param view
	 * @param object
	 * @param city
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header,
			View view, Object object, String city) {
		super();
		// The user-agent and city entries are put into the map returned by getHeadrs, and that
		// same map is kept as mHeader.
		Map<String, String> headrs = AgentHttpClient.getHeadrs();
		headrs.put("user-agent", RequestEntity.USER_AGENT_NEW);
		headrs.put("city", city);
		this.mBackData = backData;
		this.mHeader = headrs;
		this.mObject = object;
		this.mProgressBar = view;
	}

	/**
	 * 参数依次是监听，Header，Object数据。这个构造方法是不想控制显示时调用，数据和文件路径是AsyncTask任务的参数
	 * @param backData
	 * @param header
	 * @param object
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header,
			Object object) {
		super();
		this.mBackData = backData;
		// The map is used as given: no user-agent or city is added, and no view is shown.
		this.mHeader = header;
		this.mObject = object;
	}
	/**
	 * 参数依次是监听，Header，城市,数据和文件路径是AsyncTask任务的参数
	 * @param backData
	 * @param header
	 * @param city
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header,
			String city) {
		super();
		// Puts user-agent and city into the caller's own map, replacing earlier values for those
		// keys; a null header throws a NullPointerException here.
		header.put("user-agent", RequestEntity.USER_AGENT_NEW);
		header.put("city", city);
		this.mBackData = backData;
		this.mHeader = header;
	}

	/**
	 * 首先参数是上传地址，第二个参数是文件上传路径
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		if (params.length < 2 || TextUtils.isEmpty(params[0])
				|| TextUtils.isEmpty(params[1])) {
			return result;
		}
		Log.e(TAGS,"上传的参数为："+params[0]+"~~~"+params[1]);
		
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			// Allows 8 s to connect and 30 s of socket inactivity while reading.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					8000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					30000);
			HttpPost mPost = new HttpPost(params[0]);
			mPost.setHeader("ContentType", "multipart/form-data");
			mPost.setHeader("enctype", "multipart/form-data");
			UtilsLog.e("FilePostUpload","aaaaaaaaaaaaaaaaaa");
			if (mHeader != null) {
				for (Map.Entry<String, String> s : mHeader.entrySet()) {
					UtilsLog.e("FilePostUpload","====="+s.getKey()+"====="+s.getValue());
				
					// addHeader appends rather than replaces, so a key already set above is sent
					// twice.
					mPost.addHeader(s.getKey(), s.getValue());
				}
			}
			
			MultipartEntity entity = new MultipartEntity();
			// The file at params[1] is sent as a single multipart part named data.
			ContentBody contentBody = new FileBody(new File(params[1]));
			entity.addPart("data", contentBody);
			mPost.setEntity(entity);
			// 上传文件
			HttpResponse response = client.execute(mPost, httpContext);
			// Only status 200 yields a result, the response body as a string; any other status
			// logs its body and leaves result null.
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.e(TAGS, "上传返回OK：");
				result = EntityUtils.toString(response.getEntity());
			}else{
				UtilsLog.e("FilePostUpload","code====="+EntityUtils.toString(response.getEntity()));
			}
			
		} catch (Exception e) {
			Log.e(TAGS, "图片上传出现异常=" + e.toString());
		} finally {
			if (client != null) {
				// Shutting down the connection manager releases this client's connections on every
				// path, including after an exception.
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		UtilsLog.e("message","上传返回"+result);

		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// A 200 reply with an empty body is reported the same as a failure, since only a non-empty
		// result counts as success.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true, mObject);
		} else {
			mBackData.onPostBack(result, false, mObject);
		}
		super.onPostExecute(result);
	}
}
