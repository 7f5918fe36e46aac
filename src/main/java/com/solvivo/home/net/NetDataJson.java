/*
 * Fetches service data on a background AsyncTask and turns it into an object of mClass, reporting
 * to a DoInAsyncTaskJson on the UI thread. Every constructor starts the task at once, so each must
 * be called from a thread allowed to start an AsyncTask. The task optionally shows a progress
 * dialog and calls doBefore. It then fetches through AgentApi by GET or POST. Finally it calls
 * doHaveData with the parsed object, or doError when nothing usable came back.
 */
package com.solvivo.home.net;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.solvivo.home.net.NetDataString.HttpMethods;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;

public class NetDataJson <T>{

	private Context mContext;
	private Dialog dialog;
	private boolean flag =true;
	private HashMap<String, String> map = new HashMap<String, String>();
	private DoInAsyncTaskJson<T> doInAsyncTask;
	private String msg = "正在加载";
	private HttpMethods mMethods = HttpMethods.GET;
	private Class<T> mClass;

	public NetDataJson(Context mContext,HashMap<String, String> map,Class<T> mClass,DoInAsyncTaskJson<T> doInAsyncTask) {
		super();
		this.mContext = mContext;
		this.map = map;
		this.doInAsyncTask = doInAsyncTask;
		this.mClass = mClass;
		getNetDataString();
	}

	public NetDataJson(Context mContext, HashMap<String, String> map,Class<T> mClass,
			DoInAsyncTaskJson<T> doInAsyncTask, boolean flag , String msg) {
		super();
		this.mContext = mContext;
		this.map = map;
		this.flag = flag;
		this.doInAsyncTask = doInAsyncTask;
		this.msg = msg;
		this.mClass = mClass;
		getNetDataString();
	}
	public NetDataJson(Context mContext, HashMap<String, String> map, Class<T> mClass,
			DoInAsyncTaskJson<T> doInAsyncTask, boolean flag , String msg, HttpMethods mMethods) {
		super();
		this.mContext = mContext;
		this.map = map;
		this.flag = flag;
		this.doInAsyncTask = doInAsyncTask;
		this.msg = msg;
		this.mClass = mClass;
		this.mMethods = mMethods;
		getNetDataString();
	}

	private void getNetDataString() {
		new DownloadAsyncTask().execute();
	}


	private class DownloadAsyncTask extends AsyncTask<String, Void, T>{

		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(flag){
				dialog = Utils.showProcessDialog(mContext, msg);
			}
			doInAsyncTask.doBefore();
		}
		@Override
		protected T doInBackground(String... params) {
			// Cancellation is checked only before the fetch starts; a request already running
			// still completes.
			if(isCancel){
				return null;
			}
			T obj=null;;
			try {
				String netStr = null;
				switch (mMethods) {
				case GET:
					netStr = AgentApi.getString(map);
					break;
				case POST:
					netStr = AgentApi.getStringPost(map, true);
					break;
				}
				 // Only the text before the first <!-- is parsed, so {"a":1}<!--x--> parses as
				 // {"a":1}. A null netStr makes split throw, and the catch turns that into null
				 // and therefore doError.
				 String[] split = netStr.split("<!--");
				 UtilsLog.log("net", "网络返回数据==" + netStr );

				// An empty response returns null, which leads to doError.
				if(StringUtils.isNullOrEmpty(netStr)){
					return null;
				}
					obj=JSONObject.parseObject(split[0], mClass);
					return obj;
		
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			if(dialog != null){
				dialog.dismiss();
			}
			if(result != null){
				UtilsLog.log("net", "result==" + result.toString());
				doInAsyncTask.doHaveData(result);
			}else {
				doInAsyncTask.doError();
			}
		}



		/**
		 * Marks the task cancelled, and AsyncTask then skips onPostExecute, so neither doHaveData
		 * nor doError is called.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}




	/**
	 * Runs on the UI thread: doBefore before the fetch, then doHaveData with a non-null result or
	 * doError otherwise, unless the task was cancelled.
	 */
	public  interface DoInAsyncTaskJson<T> {
		public void doBefore();
		public void doHaveData(T t);
		public void doError();
	}
}
