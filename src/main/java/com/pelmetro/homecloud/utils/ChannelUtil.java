package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：取清单 meta-data 的 UMENG_CHANNEL
 */
public class ChannelUtil {
	private static String mChannel;

	public static String getChannel(Context context) {
		if (!StringUtils.isNullOrEmpty(mChannel)) {
			return mChannel;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				mChannel = channel == null ? "" : channel.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mChannel == null ? "" : mChannel;
	}
}
