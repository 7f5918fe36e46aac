/*
 * Reads the app channel on a new background thread and stores it in Apn.APP_COMPANY. initFile
 * returns without waiting, so the value may not be set yet when it returns.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;

import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.utils.ChannelUtil;

public class AssetsFileManager {

	private Context mContext;

	public AssetsFileManager(Context context) {
		this.mContext = context;
	}

	public void initFile() {
		initChannel();
	}

	private void initChannel() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Apn.APP_COMPANY = ChannelUtil.getChannel(mContext);
			}
		}).start();
	}
}
