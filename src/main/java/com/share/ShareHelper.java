package com.share;

import android.app.Activity;
import android.content.Intent;

import com.share.bean.ShareInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Screen-side entry to sharing: wraps SolvivoShare's popup, its item callback and app ids, and hands
 * Weibo's answer intent to the screen.
 */
public class ShareHelper {
    private static ShareHelper mShareHelper;
    private SolvivoShare share;

    public class ShareCallback {
        /**
         * @param action the tapped share item (100 Sina ... 106 QQ friends)
         */
        public void onShareClick(int action) {
        }
    }

    private ShareHelper(Activity activity) {
        share = SolvivoShare.createInstance(activity);
    }

    public static ShareHelper getInstance(Activity activity) {
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(activity);
        }
        return mShareHelper;
    }

    public void setShareCallback(final ShareCallback callback) {
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int type) {
                super.OnClick(type);
                callback.onShareClick(type);
            }
        });
    }

    public void setAppIds(String sinaID, String WXID, String QQAPPID) {
        share.setShareID(sinaID, WXID, QQAPPID);
    }

    public void setShareInfo(ShareInfo info) {
        share.setShareInfo(info);
    }

    public void showShareDialog(Activity activity) {
        share.showPopup(activity);
    }

    /**
     * Weibo answers a share with an intent carrying its result code; the screen gets it as a
     * BaseResponse. Intents without one are ignored.
     */
    public void handleIntent(Intent intent, IWeiboHandler.Response response) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
        resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        response.onResponse(resp);
    }
}
