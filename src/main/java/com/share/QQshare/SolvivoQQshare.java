/*
 * Sends share requests to QQ friends and Qzone through the Tencent SDK and sends every outcome to
 * one listener that shows a toast. getInstense hands out one shared instance and points it at
 * whichever Activity called last. Each share method rebuilds the static Tencent client from
 * SolvivoShareIN.QQAPPID, then fills a Bundle from a ShareInfo. The hosting Activity must pass
 * onActivityResult to myOnActivityresult so the SDK can report the result, and releaseResource
 * frees the client afterwards.
 */
package com.share.QQshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.share.SolvivoShareIN;
import com.share.bean.ShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 外部可访问吧 ，开发的时候注意伴随着activity的生命周期就可以了
 *
 */
public class SolvivoQQshare {
    /**
     * Double-checked creation without volatile; each call replaces the held Activity with the one
     * passed in.
     */
    private static SolvivoQQshare mIntense;
    /**Tencent实例*/
    public static Tencent mTencent;
    /**上下文*/
    private Activity mComtext;

    /**
     * Toasts use the Activity most recently passed to getInstense.
     */
    public IUiListener qqShareListener = new IUiListener() {
        // All three callbacks read mComtext when they fire, not when the share started, so a later
        // getInstense call with another Activity changes where the toast appears.
        @Override
        public void onCancel() {
            Toast.makeText(mComtext, "分享取消", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onComplete(Object response) {
            Toast.makeText(mComtext, "分享成功", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(UiError e) {
            Toast.makeText(mComtext, "分享失败:"+e.errorMessage, Toast.LENGTH_LONG).show();
        }
    };
     /**
      * Public, so an instance built here is separate from the one getInstense holds, and
      * getInstense never points it at a new Activity.
      */
     public SolvivoQQshare(Activity activity) {
        this.mComtext = activity;
    }

    /**
     * Returns one shared instance, so all shares use the same listener and the latest Activity.
     */
    public static SolvivoQQshare getInstense(Activity activity){
        if(mIntense==null){
            synchronized (SolvivoQQshare.class) {
                if(mIntense==null){
                    mIntense = new SolvivoQQshare(activity);
                }
            }
        }
        // Runs on every call, including the one that created the instance, and outside the lock,
        // so the shared instance always ends up holding the caller's Activity.
        mIntense.mComtext = activity;
        return mIntense ;
    }

    /**切换秘钥新建*/
    public Tencent setNewTentent(Activity mComtext,String appid){
        // Overwrites the static client that all instances share, so the last app id passed here or
        // through setShareID is used by every later share.
        mTencent = Tencent.createInstance(appid, mComtext.getApplicationContext());
        return mTencent;
    }
    /**
     * 分享到QQ
     */
    public void share2QQ(ShareInfo info) {
        // 切换新的APPid标识
        setNewTentent(mComtext,SolvivoShareIN.QQAPPID);
        final Bundle params = new Bundle();
        params.putString("title", info.title);
        params.putString("summary", info.content);
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);
        if (info.shareUrl.startsWith("www")) {
            params.putString("targetUrl","http://"+info.shareUrl);
        }else{
            params.putString("targetUrl",info.shareUrl);
        }
        // QQ friend shares always use the fixed DURL_QQ image, whatever imageUrl the ShareInfo
        // carries.
        params.putString("imageUrl", SolvivoShareIN.DURL_QQ);
        // appName is sent only after setAPPName has stored a non-empty name; otherwise the key is
        // left out.
        if(!TextUtils.isEmpty(SolvivoShareIN.AppName))
            params.putString("appName", SolvivoShareIN.AppName);
        if (mTencent!=null) {
            mTencent.shareToQQ(mComtext, params, qqShareListener);
        }
    }
    /**
     * 分享到Qzone
     */
    public void share2Qzone(ShareInfo info) {
        setNewTentent(mComtext,SolvivoShareIN.QQAPPID);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", info.title);
        params.putString("summary", info.content);
        if (info.shareUrl.startsWith("www")) {
            params.putString("targetUrl","http://"+info.shareUrl);
        }else{
            params.putString("targetUrl",info.shareUrl);
        }
        // Qzone takes its image as a list, which here always holds just the default DURL.
        ArrayList<String> imageArray = new ArrayList<String>();
        imageArray.add(SolvivoShareIN.DURL);
        params.putStringArrayList("imageUrl", imageArray);
        if (mTencent!=null) {
            mTencent.shareToQzone(mComtext, params, qqShareListener);
        }
    }

    /**
     *生命周期回调，需要在OnActivityResult中调用
     */
    public void myOnActivityresult( int requestCode, int resultCode, Intent data){
        // Every result goes to onActivityResultData first; the request and result codes below then
        // decide whether handleResultData also gets the data, with the same listener.
        Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
        // 10100: 接口请求；10103/10104/11103: QQ、QQ空间及旧版分享的结果
        if(requestCode == 10100){
            if(resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    /**
     * mTencent stays null until a share or setNewTentent has run, hence the check.
     */
    public void releaseResource(){
        if (mTencent!=null) {
            mTencent.releaseResource();
        }
    }
}
