package com.share.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.share.SolvivoShareIN;
import com.share.bean.ShareInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Share actions of the share popup: WeChat web page, copy link, SMS, and their checks.
 */
public class ShareUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shares info as a WeChat web page: platform 101 to a friend, 102 to the moments feed. The
	 * thumbnail is downloaded first by WXShareTask; without an image URL the default picture is used.
	 */
	public static void shareWXwebpage(Activity context, ShareInfo info, String appId, int platform) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信,请先安装...", Toast.LENGTH_LONG).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = info.title;
		msg.description = info.content;
		boolean isdefaultPic = TextUtils.isEmpty(info.imageUrl);
		String imageUrl = isdefaultPic ? SolvivoShareIN.DURL : info.imageUrl;
		new WXShareTask(msg, api, context, platform, isdefaultPic).execute(imageUrl);
	}

	/**
	 * 102 (moments) goes to the timeline when the installed WeChat supports it; anything else to a
	 * friend chat.
	 */
	public static int getScene(Context context, IWXAPI api, int platform) {
		if (platform == 102 && api.getWXAppSupportAPI() >= 0x21020001) {
			return SendMessageToWX.Req.WXSceneTimeline;
		}
		return SendMessageToWX.Req.WXSceneSession;
	}

	public static String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * WeChat takes a thumbnail of at most 32 KB: the bitmap is scaled to 150 px wide and compressed
	 * as JPEG, lowering the quality until it fits.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		int width = 150;
		int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int quality = 100;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		while (output.size() > 32 * 1024 && quality > 10) {
			output.reset();
			quality -= 10;
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}

	public static void copyUrl(Context context, String url) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("url", url));
		Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
	}

	public static void sendSms(Context context, String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content + url);
		context.startActivity(intent);
	}
}
