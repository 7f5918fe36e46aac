package com.pelmetro.homecloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * 常用的系统 Intent：拍照、相册、打电话、分享
 */
public class IntentUtils {

	/** 拍照，照片存到 file */
	public static Intent createShotIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** 从相册选图 */
	public static Intent createAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/** 打开拨号盘 */
	public static void dialPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** isCall 为 true 时直接呼出，否则打开拨号盘 */
	public static void dialPhone(Context context, String phone, boolean isCall) {
		if (!isCall) {
			dialPhone(context, phone);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 分享到指定应用
	 *
	 * @param packageName 应用包名，可带";序号"
	 */
	public static void shareUtil(Activity activity, String packageName, String subject, String content,
			String imageUrl, String shareUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content + (StringUtils.isNullOrEmpty(shareUrl) ? "" : shareUrl));
		String pkg = packageName == null ? "" : packageName.split(";")[0];
		if (!StringUtils.isNullOrEmpty(pkg)) {
			intent.setPackage(pkg);
		}
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Utils.toast(activity, "未安装该应用");
		}
	}

	/** 分享到QQ好友 */
	public static void shareToQQ(Activity activity, String subject, String content, String imageUrl, String shareUrl) {
		shareUtil(activity, "com.tencent.mobileqq", subject, content, imageUrl, shareUrl);
	}

	/** 分享到QQ空间 */
	public static void shareToQZ(Activity activity, String subject, String content, String imageUrl, String shareUrl) {
		shareUtil(activity, "com.qzone", subject, content, imageUrl, shareUrl);
	}

	/**
	 * The handler of an apk download into the app's files (messages 0: downloading, bundle "len" the
	 * percent; 1: interrupted; 2: done, the apk opens for installing; 3: failed).
	 */
	public static android.os.Handler getDownLoadHandler(final Context context, final String apkName,
			final android.app.ProgressDialog dialog) {
		return new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					dialog.setProgress(msg.getData().getInt("len"));
					break;
				case 1:
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(android.support.v4.content.FileProvider.getUriForFile(context,
							context.getPackageName() + ".fileprovider", new File(context.getFilesDir(), apkName)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
					break;
				case 3:
					dialog.dismiss();
					android.widget.Toast.makeText(context, "下载失败", android.widget.Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
}
