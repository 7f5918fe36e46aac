package com.solvivo.share;

import android.app.Activity;

import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

/**
 * J's share panel for a content set before it is shown (SolvivoShare): the screen is told which
 * channel (100 to 106) was tapped, then that channel shares the content.
 */
public class ShareManager {
	private static ShareManager instance;
	private final SolvivoShare share;

	/** Told which channel was tapped. */
	public class ShareCallback {
		public void onShareItemClick(int which) {
		}
	}

	private ShareManager(Activity activity) {
		share = SolvivoShare.createInstance(activity);
	}

	public static ShareManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareManager(activity);
		}
		return instance;
	}

	public void setShareCallback(final ShareCallback callback) {
		share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
			@Override
			public void OnClick(int type) {
				callback.onShareItemClick(type);
			}
		});
	}

	/** The Sina, WeChat and QQ app ids (an empty one keeps the current). */
	public void setAppIds(String sinaId, String wxId, String qqAppId) {
		share.setShareID(sinaId, wxId, qqAppId);
	}

	public void setShareInfo(ShareInfo info) {
		share.setShareInfo(info);
	}

	/** Shows the share panel. */
	public void show(Activity activity) {
		share.showPopup(activity);
	}
}
