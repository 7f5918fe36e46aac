/*
 * Receives the result of a share request through the IUiListener callbacks and posts each result
 * to a Handler, which shows a toast and logs on the handler's thread. The static isShared keeps
 * the last outcome: true after a success, false after an error or a cancel. After cancel() every
 * callback returns early and changes nothing.
 */
package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUIListener implements IUiListener {

	private static final int ON_CANCEL = 2;
	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	/**是否已分享**/
	public static boolean isShared=false;
	private Context mContext;
	private boolean mIsCaneled;

	private String mScope;

	/**
	 * A Handler made with no Looper binds to the looper of the thread that builds this listener,
	 * so the toasts run on that thread; build it on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ON_CANCEL:
					Utils.toast(mContext,"分享取消");
					UtilsLog.i("zhm", "分享取消");
					break;
				case ON_ERROR:
					UiError e = (UiError)msg.obj;
					Utils.toast(mContext,"分享出错");
					UtilsLog.i("zhm","分享出错");
					UtilsLog.i("zhm", "eee===" + e);
					break;
				case ON_COMPLETE:
					JSONObject response = (JSONObject)msg.obj;
					UtilsLog.e("zhm","response=========="+response);
					Utils.toast(mContext,"分享成功");
					UtilsLog.i("zhm","分享成功");
					break;
			}
		    
		}
	};

	public BaseUIListener(Context context){
		mContext = context;
	}

	public BaseUIListener(Context context, String scope){
		mContext = context;
		mScope = scope;
	}

	/**
	 * Sets a flag that makes onComplete, onError and onCancel return early, so no toast is posted
	 * and isShared keeps its value.
	 */
	public void cancel() {
		mIsCaneled = true;
	}

	@Override
	public void onComplete(Object response) {
		if (mIsCaneled) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = ON_COMPLETE;
		msg.obj = response;
		mHandler.sendMessage(msg);
		// Set right after the message is posted, so isShared may already be true before the toast
		// appears.
		isShared = true;
	}

	@Override
	public void onError(UiError e) {
		if (mIsCaneled) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = ON_ERROR;
		msg.obj = e;
		mHandler.sendMessage(msg);
		isShared = false;
	}

	@Override
	public void onCancel() {
		if (mIsCaneled) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = ON_CANCEL;
		mHandler.sendMessage(msg);
		isShared = false;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
