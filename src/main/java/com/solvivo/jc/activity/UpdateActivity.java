/*
 * Shows an upgrade prompt built from intent extras, then downloads the APK on a background thread
 * through one of two downloaders and opens the package installer on it through a FileProvider URI.
 * Downloader callbacks arrive on the worker thread, store sizes in fields and post message codes
 * to a main-thread Handler, which drives the progress dialog, the shared percent field and the
 * install. A second thread polls percent once a second to refresh a status-bar notification until
 * it reaches 99 or failed is set. The "updateProgress" preferences keep size, name and version so
 * needsDownload can reuse a finished file. showUpdateDialog must run first because it sets apkName
 * and appVersion.
 */
package com.solvivo.jc.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.home.net.DownloadListener;
import com.solvivo.home.net.InternalFileDownloader;
import com.solvivo.home.net.SdCardDownloader;
import com.solvivo.jc.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 升级
 * 
 */
public class UpdateActivity extends BaseActivity implements DownloadListener, Runnable{
	public static final String downloadFailed = "下载失败";
	public static final String downloadingText = "正在下载…";
	private TextView sizeText, sizeDescribeText;
	/**
	 * Message codes posted by sendMessage and dispatched by the switch in handler.
	 */
	static final int MSG_START = 0;
	static final int MSG_PROGRESS = 1;
	static final int MSG_FINISH = 2;
	static final int MSG_ERROR = -1;

	/**
	 * Only a starting value: onCreate always reassigns it before any download, and the static
	 * isInSaveDir reads it.
	 */
	static String saveDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/example_app";
	protected Context context;
	private ProgressBar progressBar;
	private AlertDialog progressDialog;
	private NotificationManager notificationManager;
	/**
	 * Set by onFileSizeReceived on the download thread or loaded from prefs by needsDownload; read
	 * on the main thread in handler.
	 */
	private long fileSize;
	private long downloadedBytes;
	private boolean forceUpdate;
	private String updateUrl; // 升级链接
	private String appVersion; // app版本号
	private String updateDescribe; // 升级描述
	private SharedPreferences prefs;
	private AgentApp app;
	private Thread notifyThread;
	/**
	 * Written by handler on MSG_ERROR and read by the notification thread's loop, hence volatile.
	 */
	private volatile boolean failed=false;
	/**
	 * Replaced by the "apk_name" extra in showUpdateDialog, which may be null.
	 */
	private String apkName = "update.apk";
	/**
	 * True selects SdCardDownloader into the external app directory; false selects
	 * InternalFileDownloader into internal storage.
	 */
	private boolean useResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before context, app and prefs are set; that works because those fields are only
		// used once a dialog button is pressed.
		showUpdateDialog(getIntent());
		context=this;
		app = AgentApp.getInstance();
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		prefs = getApplication().getSharedPreferences("updateProgress", MODE_PRIVATE);
		File externalDir = getExternalFilesDir(null);
		// Prefers the app-specific external directory and falls back to internal storage when
		// getExternalFilesDir returns null.
		saveDir = externalDir != null ? externalDir.getAbsolutePath() : getFilesDir().getAbsolutePath();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 30 * 1024 KB is 30 MB; with less free space, or no mounted storage, files go to
			// internal storage with the non-resumable downloader.
			if (!hasEnoughSpace(30 * 1024)) {
				saveDir = getFilesDir().getAbsolutePath();
				useResume = false;
			}
		}else{
			saveDir = getFilesDir().getAbsolutePath();
			useResume = false;
		}
		
	}
	
	/**
	 * Free space is available blocks times block size in bytes, divided by 1024 and compared
	 * strictly. Example: 10,000 blocks of 4096 bytes give 40,000 KB, which is above 30,720, so
	 * true.
	 */
	public static boolean hasEnoughSpace(int size) {// size为KB
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		if ((availaBlock * blocSize / 1024) > size) { // Byte to KB
			return true;
		} else {
			return false;
		}
	}

	private void showNotification(int icon, int progress, String tickerText,
			Intent intent) {
		// Draws from the shared percent field; once it is 99 or more, the call posts nothing and
		// starts no thread.
		if (percent < 99) {
			Intent intent2 = new Intent();

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent2, 0);
			final Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = tickerText;

			final RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100, percent,
					false);
			notification.contentView = contentView;
			// 设置Intent
			notification.contentIntent = contentIntent;
			// 发送通知到状态栏
			notificationManager.notify(R.layout.notify_item, notification);

			notifyThread=new Thread() {// 开另一个线程更新进度条
				public void run() {
					// Re-posts the same notification every second until handler raises percent to
					// 99 or sets failed.
					while (percent < 99 && !failed) {
						contentView.setTextViewText(R.id.updatebar_tip,downloadingText);
						contentView.setTextViewText(R.id.update_size,percent+"%");
						contentView.setProgressBar(R.id.progressbar_updown, 100,
								percent, false);
						notificationManager.notify(R.layout.notify_item, notification);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// On failure the notification stays with the failure text; on success
					// cancelAll removes every notification of this app.
					if(failed){
						contentView.setTextViewText(R.id.updatebar_tip, downloadFailed);
						notificationManager.notify(R.layout.notify_item, notification);
					}else{//下载完成
						notificationManager.cancelAll();
					}
				}
			};
			notifyThread.start();
		}
	}
	private volatile int percent=0;
	/**
	 * Caps the value at 100; lower values pass through unchanged.
	 */
	private void updatePercent(int percent){
		if(percent>100){
			this.percent=100;
		}else{
			this.percent=percent;
		}
	}
	private void cancelNotification() {
		notificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showUpdateDialog(intent);
		// Resets the byte count so a new progress dialog starts from zero.
		downloadedBytes=0;
	}
	
	
	
	@SuppressWarnings("deprecation")
	private void showUpdateDialog(Intent intent) {
		
		forceUpdate = intent.getBooleanExtra("update_force", false);
		updateUrl = intent.getStringExtra("update_url");
		appVersion = intent.getStringExtra("app_version");
		updateDescribe = intent.getStringExtra("update_describe");
		apkName = intent.getStringExtra("apk_name");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_version_update))
				.setMessage(updateDescribe)
				.setPositiveButton(getString(R.string.dialog_upgrade),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// For an optional update the activity closes at once and the
								// download thread keeps running; a forced update keeps it open for
								// the progress dialog.
								startDownload();
								dialog.dismiss();
								if(!forceUpdate){
									finish();
								}
							}
						}).setCancelable(false);
		if(!forceUpdate){
			builder.setNegativeButton(getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}
					});
		}
		builder.show();

	}
	
	private void startDownload(){
		// The downloading flag lives on the application object, so a second tap while a download
		// runs does nothing; MSG_FINISH, MSG_ERROR or a thrown exception clears it.
		if(!app.isDownloading()){
			Thread th = new Thread(){
				@Override
				public void run() {
					try {
						if(useResume){
							// context is this activity, so the downloader reports to
							// onFileSizeReceived, onDownloadProgress, onDownloadComplete and
							// onDownloadFailed below.
							SdCardDownloader downloader = new SdCardDownloader(getApplicationContext(), (DownloadListener) context, updateUrl, new File(saveDir));
							downloader.download();
						}else{
							InternalFileDownloader downloader = new InternalFileDownloader(getApplicationContext(), (DownloadListener) context, updateUrl, new File(saveDir));
							downloader.download();
						}
					} catch (Exception e) {
						app.setDownloading(false);
						e.printStackTrace();
						onDownloadFailed();
					}
				}
			};
			app.setDownloading(true);
			if (forceUpdate) {
				// needsDownload also loads fileSize from prefs and deletes a stale file before the
				// download starts.
				if(needsDownload()){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View view = LayoutInflater.from(context).inflate(R.layout.update_processbar, null);
					sizeText = (TextView) view.findViewById(R.id.update_size);
					sizeDescribeText = (TextView) view.findViewById(R.id.update_size_describe);
					progressBar = (ProgressBar) view.findViewById(R.id.pb_update);
					progressBar.setIndeterminate(false);
					// Starts at downloadedBytes; the maximum is set in bytes when MSG_START
					// arrives.
					progressBar.setProgress((int) downloadedBytes);
					progressBar.incrementProgressBy(1);
					progressDialog = builder.setTitle(R.string.downloading).setView(view).setCancelable(false).create();
					progressDialog.show();
					if (updateUrl != null) {
						try {
							// th is used only as the Runnable of a new Thread.
							new Thread(th).start();
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailed();
						}
						showNotification(R.drawable.icon,0, getString(R.string.begin_download), null);
					}else{
						onDownloadFailed();
					}
				}else{
					// The file is already complete, so the completion path runs directly and leads
					// to install without any network call.
					onDownloadComplete();
				}
			}else{
				if(needsDownload()){
					if (updateUrl != null) {
						try {
							new Thread(th).start();
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailed();
						}
						showNotification(R.drawable.icon,0, getString(R.string.downloading), null);
					}else{
						onDownloadFailed();
					}
				}else{
					onDownloadComplete();
				}
			}
		}
	}
	
	private void sendMessage(int what){
		// Callbacks run on the downloader thread; routing them through handler keeps every view
		// update on the main thread.
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Created during activity construction, so it is bound to the main looper.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_START:
					if (progressDialog != null) {
						progressBar.setMax((int) fileSize);
						sizeText.setText(percent + "%");
						sizeDescribeText.setText(StringUtils.formatFileSize(downloadedBytes)
								+ "/" + StringUtils.formatFileSize(fileSize));
					}
					break;
				case MSG_PROGRESS:
					// Percent is computed in long arithmetic, then capped. Example: 3,145,728 of
					// 10,485,760 bytes gives 314,572,800 / 10,485,760 = 30.
					updatePercent((int)(downloadedBytes*100/fileSize));
					if (progressDialog != null) {
						progressBar.setProgress((int) downloadedBytes);
						sizeText.setText(percent + "%");
						sizeDescribeText.setText(StringUtils.formatFileSize(downloadedBytes)
								+ "/" + StringUtils.formatFileSize(fileSize));
					}
					break;
				case MSG_FINISH:
					app.setDownloading(false);
					cancelNotification();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// A forced update closes the activity before the installer is started with
					// FLAG_ACTIVITY_NEW_TASK.
					if(forceUpdate && !isFinishing()){
						finish();
					}
					installApk(saveDir + File.separator + apkName);// 安装apk包
					break;
				case MSG_ERROR:
					app.setDownloading(false);
					// Makes the notification thread leave its loop and show the failure text; the
					// toast and finish only happen when a progress dialog exists, that is on the
					// forced path.
					failed=true;
					if (progressDialog != null) {
						progressDialog.dismiss();
						Toast.makeText(context, downloadFailed, Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			super.handleMessage(msg);
		};
	};


	@Override
	public void onDownloadProgress(int downloadCount) {
		downloadedBytes = downloadCount;
		sendMessage(MSG_PROGRESS);
	}

	@Override
	public void onDownloadComplete() {
		SharedPreferences.Editor editor = prefs.edit();
		// Sets downloadedBytes to fileSize and saves that value as "Downloaded" in the same step.
		editor.putLong("Downloaded", downloadedBytes = fileSize);
		editor.commit();
		sendMessage(MSG_FINISH);
	}

	@Override
	public void onDownloadFailed() {
		sendMessage(MSG_ERROR);
	}

	@Override
	public void onFileSizeReceived(int filesize) {
		this.fileSize = filesize;
		// Saves size, name and version together; needsDownload later requires all three to match.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("FileSize", fileSize);
		editor.putString("apk_name", apkName);
		editor.putString("app_version", appVersion);
		editor.commit();
		sendMessage(MSG_START);
	}

	/**
	 * Returns false only if saveDir/apkName exists, the stored name and version match, and its
	 * length equals the stored FileSize. Example: stored 5,000,000 bytes but file 3,200,000 means
	 * the file is deleted and true returned. A path outside saveDir returns true without touching
	 * the file.
	 */
	private boolean needsDownload() {
		boolean result = true;
		fileSize = prefs.getLong("FileSize", 0);
		File file = new File(saveDir + File.separator + apkName);
		if (!isInSaveDir(file)) {
			return result;
		}
		if (file.exists()) {
			// Stored values default to "" when nothing has been saved yet.
			if(apkName.equals(prefs.getString("apk_name", ""))
					&& appVersion.equals(prefs.getString("app_version", ""))){
				if(file.length() != fileSize){
					if(useResume){
						file.delete();
					}else{
						file.delete();
					}
				}else{
					result = false;
				}
			}else{
				file.delete();
			}
		}
		return result;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so an apkName like "../x.apk" is rejected.
	 * The appended separator stops a sibling like ".../files2" from matching ".../files". An
	 * IOException counts as outside.
	 */
	private static boolean isInSaveDir(File file) {
		try {
			String base = new File(saveDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run() {
		try {
			if(useResume){
				SdCardDownloader downloader = new SdCardDownloader(getApplicationContext(), this, updateUrl, new File(saveDir));
				downloader.download();
			}else{
				InternalFileDownloader downloader = new InternalFileDownloader(getApplicationContext(), this, updateUrl, new File(saveDir));
				downloader.download();
			}
		} catch (Exception e) {
			app.setDownloading(false);
			e.printStackTrace();
			onDownloadFailed();
		}
	}
	
	/**
	 * 安装apk包
	 * 
	 * @param filename
	 */
	private void installApk(String filename) {
		// Installs only a file inside saveDir that exists; the FileProvider content URI plus the
		// read-grant flag let the installer open a file private to this app.
		File file = new File(filename);
		if (isInSaveDir(file) && file.exists()) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setAction(android.content.Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), type);
			startActivity(i);
		}
	}
}
