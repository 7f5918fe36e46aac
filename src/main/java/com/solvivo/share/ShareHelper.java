package com.solvivo.share;

import android.app.Activity;

import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

/**
 * J's share panel (Sina, WeChat friends and moments, copy link, SMS, QQ zone and friends) on the
 * tree's share implementation SolvivoShare: the screen is told which channel (100 to 106) was tapped,
 * fills the content and hands it to share(), and the chosen channel then shares it.
 */
public class ShareHelper {
	private static ShareHelper instance;
	private final SolvivoShare share;

	/** Told which channel was tapped. */
	public class ShareCallback {
		public void onChannelClick(int channelType) {
		}
	}

	/** Told which channel was tapped. */
	public class ShareClickListener {
		public void onShareClick(int type) {
		}
	}

	/** Told which channel was tapped. */
	public class ShareItemCallback {
		public void onItemClick(int position) {
		}
	}

	private ShareHelper(Activity activity) {
		share = SolvivoShare.createInstance(activity);
	}

	public static ShareHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareHelper(activity);
		}
		return instance;
	}

	public void setShareCallback(final ShareCallback callback) {
		share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
			@Override
			public void OnClick(int type) {
				callback.onChannelClick(type);
			}
		});
	}

	public void setShareClickListener(final ShareClickListener listener) {
		share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
			@Override
			public void OnClick(int type) {
				listener.onShareClick(type);
			}
		});
	}

	public void setShareItemCallback(final ShareItemCallback callback) {
		share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
			@Override
			public void OnClick(int type) {
				callback.onItemClick(type);
			}
		});
	}

	/** The Sina, WeChat and QQ app ids (an empty one keeps the current). */
	public void setAppIds(String sinaId, String wxId, String qqAppId) {
		share.setShareID(sinaId, wxId, qqAppId);
	}

	/** The Sina, WeChat and QQ app ids (an empty one keeps the current). */
	public void setAppKeys(String sinaId, String wxId, String qqAppId) {
		share.setShareID(sinaId, wxId, qqAppId);
	}

	/** Shows the share panel. */
	public void showShareDialog(Activity activity) {
		share.showPopup(activity);
	}

	/** Shows the share panel. */
	public void show(Activity activity) {
		share.showPopup(activity);
	}

	/** The content the tapped channel shares. */
	public void share(ShareInfo info) {
		share.setShareInfo(info);
	}
}
