/*
 * Runs one HTTP request per instance on an AsyncTask and hands the String reply to a DoInAsyncTask
 * callback. Each constructor stores its arguments and then starts the task itself, so the request
 * begins during construction. onPreExecute may show a progress dialog and calls doBefore.
 * doInBackground sends the parameter map through AgentApi by GET or POST. onPostExecute dismisses
 * the dialog and calls doHaveData when StringUtils accepts the result, or doError otherwise.
 */
package com.solvivo.home.net;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;

/**
 * 网络访问 返回 为 String类型的网络请求
 * 
 */
public class NetDataString {
	private Context mContext;
	/**
	 * Defaults to true, so the two-argument-plus-task constructor always shows the dialog.
	 */
	private boolean flag = true;// 是否显示加载框
	private HashMap<String, String> map = new HashMap<String, String>();
	private DoInAsyncTask doInAsyncTask;
	private String msg = "正在加载";
	private HttpMethods mMethods = HttpMethods.GET;
	/**
	 * Set in onPreExecute and read in onPostExecute; stays null when flag is false, which is why
	 * the dismiss is null-checked.
	 */
	private Dialog dialog;

	public static enum HttpMethods {
		GET, POST
	}

	// 显示默认"正在加载"加载框的网络请求
	public NetDataString(Context context,
			HashMap<String, String> nameValuePairList, DoInAsyncTask task) {
		this.mContext = context;
		this.map = nameValuePairList;
		this.doInAsyncTask = task;
		// Must come after the field assignments, because execute runs onPreExecute at once and it
		// reads flag, msg and the callback.
		getNetDataString();
	}

	// 可设置是否显示加载框及提示文字的网络请求
	public NetDataString(Context context,
			HashMap<String, String> nameValuePairList, DoInAsyncTask task,
			boolean isOnceExcute, String message) {
		this.mContext = context;
		this.map = nameValuePairList;
		this.flag = isOnceExcute;
		this.doInAsyncTask = task;
		this.msg = message;
		getNetDataString();
	}

	// 可设置是否显示加载框及提示文字的网络请求 同时设置网络请求方式 GET POST
	public NetDataString(Context context,
			HashMap<String, String> nameValuePairList, DoInAsyncTask task,
			boolean isOnceExcute, String message, HttpMethods mMethods) {
		this.mContext = context;
		this.map = nameValuePairList;
		this.flag = isOnceExcute;
		this.doInAsyncTask = task;
		this.msg = message;
		this.mMethods = mMethods;
		getNetDataString();
	}

	/**
	 * 开启AsyncTask 执行网络访问
	 */
	private void getNetDataString() {
		new DownloadAsyncTaskString().execute();
	}

	/**
	 * 网络请求 返回结果String String doInbackgroud 后处理 操作
	 * 
	 */
	public interface DoInAsyncTask {
		public void doBefore();

		public void doHaveData(String result);

		public void doError();
	}

	/**
	 * 网络请求 返回结果String
	 */
	private class DownloadAsyncTaskString extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (flag) {
				dialog = Utils.showProcessDialog(mContext, msg);
			}
			doInAsyncTask.doBefore();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			// isCancel is only set from onCancelled, so a request already in progress is not
			// stopped by it.
			if (!isCancel) {
				try {
					switch (mMethods) {
					case GET:
						result = AgentApi.getString(map);
						break;
					case POST:
						result = AgentApi.getStringPost(map, true);
						break;
					default:
						break;
					}

				} catch (Exception e1) {
					// The exception is swallowed and result stays null, which sends onPostExecute
					// down the doError path.
					e1.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null)
				dialog.dismiss();
			UtilsLog.log("net", "result==" + result);

			// A null result from a failed request and an empty reply both end in doError, so
			// callers cannot tell them apart.
			if (!StringUtils.isNullOrEmpty(result)) {
				doInAsyncTask.doHaveData(result);
			} else {
				doInAsyncTask.doError();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}

	}

}
