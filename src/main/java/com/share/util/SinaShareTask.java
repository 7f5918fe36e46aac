package com.share.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.share.bean.ShareInfo;
import com.share.sina.SinaShareActivity;

/**
 * 新浪微博分享：先下载分享图片，再把图片字节与分享信息交给 SinaShareActivity。
 */
public class SinaShareTask extends AsyncTask<String, Void, byte[]> {
	private Activity mContext;
	private ShareInfo info;

	public SinaShareTask(Activity mContext, ShareInfo info) {
		this.mContext = mContext;
		this.info = info;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		return NetworkUtils.download(params[0]);
	}

	@Override
	protected void onPostExecute(byte[] data) {
		// SinaShareActivity reads the "bitmap" extra without a check, so a failed download hands
		// over an empty array, which decodes to no bitmap and falls back to the bundled icon.
		Intent intent = new Intent(mContext, SinaShareActivity.class);
		intent.putExtra("bitmap", data != null ? data : new byte[0]);
		intent.putExtra("shareInfo", info);
		mContext.startActivity(intent);
	}
}
