/*
 * Activity that shares one piece of content to Sina Weibo as soon as it is created, then closes
 * when the Weibo result comes back. onCreate decodes the image bytes and the ShareInfo from the
 * starting Intent and registers the SDK with an AuthInfo. It then builds a message with text,
 * image and webpage parts. The message goes through the Weibo client when the com.sina.weibo
 * package is installed, and through the SDK's web path otherwise. onNewIntent hands the returned
 * result to the handler, which calls one of the three callbacks that set the static isShared flag,
 * and then finishes.
 */
package com.share.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.share.SolvivoShareIN;
import com.share.bean.ShareInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.solvivo.home.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 新浪微博分享
 * 
 */
public class SinaShareActivity extends Activity implements WbShareCallback{
	private WbShareHandler shareHandler;
	
	/**
	 * Static, so it outlives the activity and can be read after it finishes. Success sets it true,
	 * and cancel or failure set it false. Starting a new share does not reset it, so it keeps the
	 * last outcome until a callback runs.
	 */
	public static boolean isShared=false;
	/**
	 * 接收的图片
	 */
	private Bitmap mbitmap;
	/**
	 * sina: 认证
	 */
	private AuthInfo mAuthInfo;
	/**
	 * 接收的分享信息
	 */
	private ShareInfo info;
	/**
	 * 转发微博是否直接跳转新浪
	 */
	private boolean isClientShare=false;
	
	/**
	 * These redirect and scope values, not the SinaConstants ones, are passed to AuthInfo.
	 */
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * 授权字符串 ALL
	 */
	private String SCOPE = 
	        "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	        + "follow_app_official_microblog,"
	        + "invitation_write";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply the "bitmap" byte extra, because bis.length is read without a
        // null check. If the bytes can't be decoded, mbitmap stays null and getImageObj falls back
        // to the bundled drawable.
        byte[] bis = getIntent().getByteArrayExtra("bitmap");  
        mbitmap=BitmapFactory.decodeByteArray(bis, 0, bis.length);  
        info = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        // 创建微博分享接口实例，第三个参数为授权回调页面
        mAuthInfo=new AuthInfo(this, SolvivoShareIN.SinaID, REDIRECT_URL, SCOPE);
    	// The SDK is installed with the auth info before the share handler is created and
    	// registered, and all of this happens before the message is sent.
    	WbSdk.install(this,mAuthInfo);
        shareHandler=new WbShareHandler(this);
        shareHandler.registerApp();
        // Text, image and webpage parts are requested. The music, video and voice flags are
        // accepted but never read by sendMultiMessage.
        sendMultiMessage(true, true, true, false, false, false);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     * @param hasVoice   分享的内容是否有音频
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                  boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        
       //sina: 判断是否安装客户端，已安装则客户端分享，否则使用webapi分享
        if (isWeiboInstalled(this)) {
            // The choice between client and web sharing is recomputed on every send, so it follows
            // the current install state.
            isClientShare = true;
        }else{
        	isClientShare = false;
        }
        // 发送请求消息到微博，唤起微博分享界面
        shareHandler.shareMessage(weiboMessage, isClientShare);
    }
    /**
     * 检测sina客户端是否安装
     */
    public static boolean isWeiboInstalled(Context context) {
        boolean installed = false;

        final PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null) {
            // Scans every installed package and compares each lowercased name with
            // "com.sina.weibo", stopping at the first match. If the package manager is null or
            // nothing matches, the result is false.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

            Iterator<PackageInfo> iterator = packageInfos.iterator();
            while (iterator.hasNext()) {
                PackageInfo pi = iterator.next();
                String pkgName = pi.packageName.toLowerCase(Locale.ENGLISH);
                if (("com.sina.weibo").equals(pkgName)) {
                    installed = true;
                    break;
                }
            }
        }

        return installed;
    }
    
    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Title and content are joined with no separator, so "Hi" and "there" become "Hithere". A
        // null field appears as the text "null".
        textObject.text = info.title+info.content;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject=null;
        try {
			imageObject = new ImageObject();
			// Falls back to the bundled icon when the passed bytes decoded to nothing. The decoded
			// icon is stored back in mbitmap, so later calls reuse it.
			if (mbitmap==null) {
				 mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ftxzxicon);
			}
			imageObject.setImageObject(mbitmap);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the image drops only the image part, and the message is
			// still sent without it.
			imageObject = null;
		}
			return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Each message gets a fresh GUID as its identifier. The title and description are left
        // empty, and the link comes from info.shareUrl.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "";
        mediaObject.description = "";
        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ftxzxicon);
        // The thumbnail is always the bundled icon, never the shared bitmap.
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = info.shareUrl;
        mediaObject.defaultText = "分享";
        return mediaObject;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the framework. Share results arrive through onNewIntent instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The handler reads the result Intent and calls back the success, cancel or fail method on
		// this activity. The activity finishes right after that.
		shareHandler.doResultIntent(intent, this);
		finish();
	}
	@Override
	public void onWbShareSuccess() {
		Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
		// Only this callback sets the flag true.
		isShared=true;
	}
	@Override
	public void onWbShareCancel() {
		Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
		isShared=false;
	}
	@Override
	public void onWbShareFail() {
		Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
		isShared=false;
	}
    
  
}
