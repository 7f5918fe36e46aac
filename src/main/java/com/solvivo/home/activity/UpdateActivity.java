/*
 * Shows an update prompt built from intent extras, downloads the APK on a background thread and
 * passes the finished file to InstallActivity. The downloader callbacks (onFileSizeReceived,
 * onDownloadProgress, onDownloadComplete, onDownloadFailed) store sizes in fields and post a
 * message code to handler. The handler runs on the main thread, updates the progress dialog and
 * either launches the installer or finishes. A separate notifyThread polls progressPercent once a
 * second to refresh a status-bar notification. The "updateProgress" preferences keep the expected
 * size, name and version, so needsDownload can reuse a complete file from an earlier run.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.net.DownloadListener;
import com.solvivo.home.net.InternalFileDownloader;
import com.solvivo.home.net.SdCardDownloader;
import com.solvivo.home.widget.CustomDialog;

import java.io.File;
import java.io.IOException;

/**
 * 更新检测 下载更新
 * 
 */
public class UpdateActivity extends BaseActivity implements DialogInterface.OnDismissListener, DownloadListener, Runnable {

	/**
	 * 安装包的保存路径
	 */
	static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sample_app";
	/**
	 * 下载尺寸
	 */
	private long downloadedSize;
	/**
	 * 文件尺寸
	 */
	private long fileSize;
	/**
	 * 下载进度
	 */
	private volatile int progressPercent = 0;
	/**
	 * Written by the MSG_FAILED branch on the main thread and read by notifyThread. It is volatile
	 * so the polling loop sees the change and stops.
	 */
	private volatile boolean downloadFailed = false;

	public static final String DOWNLOADING_TEXT = "正在下载…";
	public static final String DOWNLOAD_FAILED_TEXT = "下载失败";
	/**
	 * Message codes passed through sendHandlerMessage to handler. MSG_FAILED is -1, which keeps it
	 * apart from the three non-negative codes.
	 */
	static final int MSG_FILE_SIZE = 0;
	static final int MSG_PROGRESS = 1;
	static final int MSG_COMPLETE = 2;
	static final int MSG_FAILED = -1;

	private String updateDescribe;
	/**
	 * Default name only. showUpdateDialog replaces it with the last path segment of the app_name
	 * extra, which is null when that extra is absent.
	 */
	private String apkName = "update.apk";
	private String appVersion;
	private String oldVersion;
	/**
	 * 是否强制升级
	 */
	private boolean forceUpdate;

	/**
	 * 是否存储到SDcard
	 */
	private boolean onSdCard = true;

	private NotificationManager notificationManager;
	private CustomDialog processDialog;
	/**
	 * 更新提示对话框
	 */
	private Dialog updateDialog;
	/**
	 * Holds the keys "FileSize", "app_name" and "app_version", written by onFileSizeReceived, and
	 * "Downloaded", written by onDownloadComplete.
	 */
	private SharedPreferences preferences;
	private Thread notifyThread;
	private ProgressBar progressBar;
	/**
	 * 更新内容描述
	 */
	private TextView describeView;
	/**
	 * 新版本
	 */
	private TextView newVersionView;
	/**
	 * 当前版本
	 */
	private TextView oldVersionView;
	/**
	 * 下载百分比进度
	 */
	private TextView percentView;
	/**
	 * 下载包大小
	 */
	private TextView sizeView;

	/**
	 * Taken from the update_url extra. When it is null, startDownload reports a failure instead of
	 * starting the download thread.
	 */
	private String updateUrl;

	/**
	 * Set to this activity in onCreate. The download thread casts it back to DownloadListener to
	 * receive the callbacks.
	 */
	protected Context context;

	/**
	 * dialog消失时是否退出Activity, true为退出
	 */
	private boolean exitOnDismiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// startDownload is only reached from a dialog button click, which comes after onCreate
		// returns, so the fields set below are ready by then.
		showUpdateDialog(getIntent());
		context = UpdateActivity.this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Mode 0 is MODE_PRIVATE, so only this app can read the stored download state.
		preferences = getApplication().getSharedPreferences("updateProgress", 0);
		File externalDir = getExternalFilesDir(null);
		// Uses the app-specific external directory when there is one, otherwise the internal files
		// directory. The storage checks below can still move it to internal storage.
		downloadDir = externalDir != null ? externalDir.getAbsolutePath() : getFilesDir().getAbsolutePath();
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 5 * 1024 KB is 5 MB. hasEnoughSpace measures the primary external storage, not
			// downloadDir itself.
			if (!hasEnoughSpace(5 * 1024)) {
				downloadDir = getFilesDir().getAbsolutePath();
				onSdCard = false;
			}
		} else {
			downloadDir = getFilesDir().getAbsolutePath();
			onSdCard = false;
		}
	}

	/**
	 * 传递过来的需要下载的File的大小(KB) 如果空闲的空间大于需要存储的文件的大小，返回true,不然返回false
	 * 
	 */
	public static boolean hasEnoughSpace(int fileSizeInKB) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free space is availableBlocks * blockSize, computed in long to avoid overflow. For
		// example, 2,000 blocks of 4,096 bytes give 8,192,000 bytes, or 8,000 KB, which passes a
		// 5,120 KB request. A result exactly equal to the request returns false.
		if ((availableBlocks * blockSize) / 1024 > fileSizeInKB) {
			return true;
		}
		return false;
	}

	/**
	 * 在状态栏显示下载状态
	 */
	private void showNotification(int icon, int progressMax, String tickerText, Intent intent) {
		// Returns without doing anything once progress reaches 99, the same threshold at which the
		// poll loop below stops.
		if (progressPercent < 99) {
			final Intent notificationIntent = new Intent();
			final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			final Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = tickerText;
			final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100, progressPercent, false);

			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// R.layout.notify_item also serves as the notification id, so each notify call
			// replaces the same status-bar entry.
			notificationManager.notify(R.layout.notify_item, notification);
			notifyThread = new Thread() {
				@Override
				public void run() {
					// Refreshes the text and the bar once a second until progress reaches 99 or
					// the handler marks the download as failed.
					while (progressPercent < 99 && !downloadFailed) {
						contentView.setTextViewText(R.id.updatebar_tip, DOWNLOADING_TEXT);
						contentView.setTextViewText(R.id.update_size, progressPercent + "%");
						contentView.setProgressBar(R.id.progressbar_updown, 100, progressPercent, false);
						notificationManager.notify(R.layout.notify_item, notification);
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// On failure the notification stays up with the failed text. Otherwise all of
					// this app's notifications are removed.
					if (downloadFailed) {
						contentView.setTextViewText(R.id.updatebar_tip, DOWNLOAD_FAILED_TEXT);
						notificationManager.notify(R.layout.notify_item, notification);
					} else {
						notificationManager.cancelAll();
					}
				}
			};
			notifyThread.start();
		}
	}

	/**
	 * 更新bar 更新进度
	 */
	private void updatePercent(int percent) {
		// Clamps the value to 100. For example, 105, which occurs if more bytes arrive than
		// fileSize, becomes 100.
		if(percent>100){
			progressPercent = 100;
		}else{
			progressPercent = percent;
		}
		
	}

	private void cancelNotifications() {
		notificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// showUpdateDialog does nothing once updateDialog exists, so a second intent only resets
		// the byte count and leaves the earlier extras in place.
		showUpdateDialog(intent);
		downloadedSize = 0;
	}

	private void showUpdateDialog(Intent intent) {
		// Builds the dialog at most once per activity instance.
		if (updateDialog == null) {

			forceUpdate = intent.getBooleanExtra("force_update", false);
			updateUrl = intent.getStringExtra("update_url");
			apkName = fileNameOf(intent.getStringExtra("app_name"));
			appVersion = intent.getStringExtra("app_version");
			oldVersion = intent.getStringExtra("app_old_version");
			updateDescribe = intent.getStringExtra("update_describe");
			CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);

			View content = LayoutInflater.from(this).inflate(R.layout.update_dialog_item, null);
			builder.setView(content);

			oldVersionView = (TextView) content.findViewById(R.id.tv_old_version);
			oldVersionView.setText(getString(R.string.old_version) + oldVersion);

			newVersionView = (TextView) content.findViewById(R.id.tv_update_version);
			newVersionView.setText(getString(R.string.new_version) + appVersion + "   "
					+ getString(R.string.new_version_size) + intent.getStringExtra("app_size"));

			describeView = (TextView) content.findViewById(R.id.tv_update_describe);
			describeView.setText(getString(R.string.new_version_describe) + updateDescribe);

			// The forced update offers only the upgrade button, and the dialog cannot be
			// cancelled. exitOnDismiss stays false, so the activity stays open to host the
			// progress dialog.
			if (forceUpdate) {
				builder.setTitle(R.string.new_version_force_update);
				builder.setPositiveButton(R.string.dialog_upgrade, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownload();
					}
				});
			} else {
				builder.setTitle(getString(R.string.new_version_update));
				// On the optional path the activity finishes through onDismiss. processDialog
				// stays null, so the handler skips dialog updates but still starts the installer
				// when the download completes.
				builder.setPositiveButton(R.string.dialog_upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload();
						dialog.dismiss();
						exitOnDismiss = true;
					}
				});
				builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitOnDismiss = true;
					}
				});
			}
			updateDialog = builder.create();
			updateDialog.setCancelable(false);
			updateDialog.show();
			// onDismiss finishes the activity only when a button on the optional path has set
			// exitOnDismiss.
			updateDialog.setOnDismissListener(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (exitOnDismiss) {
			finish();
		}
	}

	private void startDownload() {
		// 当前已经有下载任务正在进行,直接返回
		if (mApp.isDownloading()) {
			return;
		}

		// Chooses the downloader from onSdCard and registers this activity, through context, as
		// its listener. Any exception clears the app-wide downloading flag and reports a failure.
		final Thread downloadProcess = new Thread() {
			@Override
			public void run() {
				try {
					if (onSdCard) {
						final SdCardDownloader downLoader = new SdCardDownloader(getApplicationContext(),
								(DownloadListener) UpdateActivity.this.context, updateUrl, new File(downloadDir));
						downLoader.download();
					} else {
						final InternalFileDownloader downLoader = new InternalFileDownloader(getApplicationContext(),
								(DownloadListener) UpdateActivity.this.context, updateUrl, new File(downloadDir));
						downLoader.download();
					}
				} catch (final Exception e) {
					mApp.setDownloading(false);
					e.printStackTrace();
					onDownloadFailed();
				}
			}
		};
		// The flag is set before needsDownload runs. The handler clears it again on MSG_COMPLETE
		// and MSG_FAILED.
		mApp.setDownloading(true);
		if (forceUpdate) {
			// 如果是需要立即更新
			if (needsDownload()) {

				final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
				processDialog = builder.setTitle(R.string.downloading).setLayout(R.layout.update_processbar).create();
				// The views are looked up in the created dialog before it is shown. They are then
				// reused by the MSG_PROGRESS and MSG_FILE_SIZE branches.
				percentView = ((TextView) processDialog.findViewById(R.id.update_size));
				sizeView = ((TextView) processDialog.findViewById(R.id.update_size_describe));
				progressBar = ((ProgressBar) processDialog.findViewById(R.id.pb_update));
				progressBar.setIndeterminate(false);

				// Progress is counted in raw bytes. The bar's maximum is set to fileSize later,
				// when MSG_FILE_SIZE arrives.
				progressBar.setProgress((int) downloadedSize);
				progressBar.incrementProgressBy(1);

				processDialog.setCancelable(false);
				processDialog.show();

				if (updateUrl != null) {
					try {
						// downloadProcess is passed as a Runnable to a new Thread, so its run
						// method executes on that new thread.
						new Thread(downloadProcess).start();
					} catch (final Exception e) {
						e.printStackTrace();
						onDownloadFailed();
					}
					showNotification(R.drawable.icon, 0, getString(R.string.begin_download), null);
				} else {
					onDownloadFailed();
				}
			} else {
				// 安装
				onDownloadComplete();
			}
		} else {
			if (needsDownload()) {
				if (updateUrl != null) {
					try {
						new Thread(downloadProcess).start();
					} catch (final Exception e) {
						e.printStackTrace();
						onDownloadFailed();
					}
					showNotification(R.drawable.icon, 0, getString(R.string.downloading), null);
				} else {
					onDownloadFailed();
				}
			} else {
				// 安装
				onDownloadComplete();
			}
		}
	}

	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message already targeted at handler. sendMessage queues it
		// for the main thread.
		final Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_PROGRESS:
					// Converts bytes to a percentage in long arithmetic before narrowing to int.
					// For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
					// 25.
					updatePercent((int) (downloadedSize * 100 / fileSize));
					if (processDialog != null) {
						// progressBar's maximum is fileSize in bytes, so the raw byte count is
						// used here rather than the percentage.
						progressBar.setProgress((int) downloadedSize);
						percentView.setText(progressPercent + "%");
						sizeView.setText(downloadedSize + "/" + fileSize);
					}
					break;
				case MSG_FILE_SIZE:
					if (processDialog != null) {
						progressBar.setMax((int) fileSize);
						percentView.setText(progressPercent + "%");
						sizeView.setText(downloadedSize + "/" + fileSize);
					}
					break;
				case MSG_COMPLETE: {
					mApp.setDownloading(false);
					cancelNotifications();
					if (processDialog != null) {
						processDialog.dismiss();
					}
					// InstallActivity receives the file name and the directory as separate extras,
					// along with the force flag.
					final Intent intent = new Intent(UpdateActivity.this, InstallActivity.class);
					intent.putExtra("apk_name", apkName);
					intent.putExtra("update_apk_path", downloadDir);
					intent.putExtra("force_update", forceUpdate);
					startActivity(intent);
					finish();
				}
					break;
				// Setting downloadFailed makes notifyThread show the failed text. The activity
				// finishes here only on the forced path, where processDialog exists.
				case MSG_FAILED:
					mApp.setDownloading(false);
					downloadFailed = true;
					if (processDialog != null) {
						processDialog.dismiss();
						Toast.makeText(context, DOWNLOAD_FAILED_TEXT, Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	/**
		更新下载进度
	*/
	public void onDownloadProgress(int downloadedSize) {
		// Only records the count and posts a message. The percentage is worked out later, on the
		// main thread.
		this.downloadedSize = downloadedSize;
		sendHandlerMessage(MSG_PROGRESS);

	}

	@Override
	/**
		下载完成
	*/
	public void onDownloadComplete() {
		final SharedPreferences.Editor editor = preferences.edit();
		// Marks the download as complete so the byte count equals the expected size. The same
		// value is stored under "Downloaded".
		this.downloadedSize = fileSize;
		editor.putLong("Downloaded", fileSize);
		editor.commit();
		sendHandlerMessage(MSG_COMPLETE);
	}

	@Override
	/**
	    下载失败方法
	*/
	public void onDownloadFailed() {
		sendHandlerMessage(MSG_FAILED);
	}

	@Override
	/**
	    获取到文件大小
	*/
	public void onFileSizeReceived(int fileSize) {
		// Stores the size together with the current name and version. needsDownload later compares
		// all three before it reuses an existing file.
		this.fileSize = fileSize;
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("FileSize", fileSize);
		editor.putString("app_name", apkName);
		editor.putString("app_version", appVersion);
		editor.commit();
		sendHandlerMessage(MSG_FILE_SIZE);
	}

	/**
	 * 判断是否需要下载
	 * 
	 * @return 已有完整的同版本安装包时返回false,否则返回true
	 */
	private boolean needsDownload() {
		// Returns false only when the file lies directly in downloadDir, exists, matches the
		// stored name and version, and has exactly the stored size. In every other case it deletes
		// any stale file and returns true.
		final boolean needsDownload = true;

		// Reloads the expected size from preferences, so onDownloadComplete on the reuse path
		// records that stored value.
		fileSize = preferences.getLong("FileSize", 0);
		// 文件不存在 要重新下载
		final File apkFile = new File(downloadDir + File.separator + apkName);
		// The canonical-parent check means a name that resolves outside downloadDir is never
		// reused or deleted.
		if (isInDownloadDir(apkFile) && apkFile.exists()) {
			if (this.apkName.equals(preferences.getString("app_name", "")) && appVersion.equals(preferences.getString("app_version", ""))) {
				final long actualSize = apkFile.length();
				if (actualSize != fileSize) {
					if (onSdCard) {
						apkFile.delete(); // Bad data, delete file
					} else {
						apkFile.delete(); // Bad data, delete file
					}
				} else {
					return false;
				}
			} else {
				apkFile.delete(); // 更新了版本但是存在旧版本的下载包只需要删除旧的就可以
			}
		}
		return needsDownload;
	}

	/**
	 * Keeps only the last path segment. For example, "a/../b.apk" becomes "b.apk". null stays
	 * null.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/**
	 * Compares the canonical download directory with the file's canonical parent. An IOException
	 * counts as not inside the directory.
	 */
	private boolean isInDownloadDir(File file) {
		try {
			final String base = new File(downloadDir).getCanonicalPath();
			final String parent = file.getCanonicalFile().getParent();
			return base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		try {
			if (onSdCard) {
				final SdCardDownloader downLoader = new SdCardDownloader(getApplicationContext(), this, updateUrl,
						new File(downloadDir));
				downLoader.download();
			} else {
				final InternalFileDownloader downLoader = new InternalFileDownloader(getApplicationContext(), this,
						updateUrl, new File(downloadDir));
				downLoader.download();
			}
		} catch (final Exception e) {
			mApp.setDownloading(false);
			e.printStackTrace();
			onDownloadFailed();
		}
	}
}
