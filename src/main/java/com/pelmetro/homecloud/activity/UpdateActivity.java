/*
 * Shows an update prompt built from intent extras and, once the user accepts, downloads an apk
 * into external storage or, when that is unmounted or short of space, into the app's private files
 * directory, then installs it if its signing certificates match the running app's. Download
 * callbacks arrive on a worker thread, store values in fields and post a bare message code to the
 * main-thread handler, which updates the progress dialog, the percentage and the final install or
 * error step. A separate thread polls that percentage once a second to refresh a progress
 * notification. The "updateProgress" preferences keep the last file size, apk name and version so
 * a later launch can skip downloading a complete copy. The application-wide downloading flag keeps
 * a second download from starting while one runs.
 */
package com.pelmetro.homecloud.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.net.downloader.DownloadListener;
import com.pelmetro.homecloud.net.downloader.UpdateDownloadManager;
import com.pelmetro.homecloud.nethome.SingleThreadDownloadManager;
import com.pelmetro.homecloud.utils.StringUtils;

import java.io.File;
import java.util.Arrays;

/**
 * As a Runnable, run() makes the same downloader choice as the task built in doUpdate.
 */
public class UpdateActivity extends BaseActivity implements DownloadListener, Runnable {
	public static final String DOWNLOAD = "正在下载…";
	public static final String ERROR_MESSAGE = "下载失败";

	/**
	 * Recomputed in onCreate and replaced there by the private files directory when external
	 * storage is unmounted or too full.
	 */
	static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_home";
	private long mAppSize;

	/**
	 * Codes posted by the listener callbacks and dispatched by the handler's switch on msg.what,
	 * so each must stay distinct.
	 */
	static final int MSG_INIT_PROGRESS = 0;
	static final int MSG_UPDATE_PROGRESS = 1;
	static final int MSG_FINISH_TASK = 2;
	static final int MSG_ON_ERROR = -1;

	/**
	 * Bytes received so far; reset to zero for each new intent and set to mAppSize when a download
	 * finishes.
	 */
	private long mDownloadedSize;
	private SolviVoApplication mApp;
	private String mUpdateUrl;
	private String mAppUpdateDescribe;
	private String mAppVersion;
	private String mAppName;
	/**
	 * When true the prompt has no cancel button, a modal progress dialog is shown and the activity
	 * stays open until the download ends.
	 */
	private boolean mForceUpdate;
	protected Context mContext;
	private AlertDialog progressDialog;

	private TextView update_size;

	private TextView update_size_describe;

	private ProgressBar pb_update;
	private SharedPreferences preferences;
	private Thread th;
	private NotificationManager mNotificationManager;
	/**
	 * Volatile because the handler sets it on the main thread while the notification thread reads
	 * it.
	 */
	private volatile boolean downFailure = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppName = "update.apk";
		// The dialog's buttons act only later, after the rest of onCreate has set mApp,
		// preferences and the notification manager that doUpdate needs.
		handlerIntent(getIntent());
		mContext = this;
		mApp = SolviVoApplication.getSelf();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		preferences = getApplication().getSharedPreferences("updateProgress", MODE_PRIVATE);
		DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_home";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 30720 KB is 30 MB; free space at or below that sends the download to internal
			// storage.
			if (!checkSDCardCapacity(30720)) {
				DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
				// False selects UpdateDownloadManager instead of SingleThreadDownloadManager.
				iscard = false;
			}
		} else {
			DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
			iscard = false;
		}
	}

	// Free space on external storage, in KB, must exceed sizeKb
	public static boolean checkSDCardCapacity(int sizeKb) {
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long blocSize = statfs.getBlockSize();
		long avail = statfs.getAvailableBlocks();
		// Example: 10000 free blocks of 4096 bytes give 40960000 / 1024 = 40000 KB, which exceeds
		// 30720, so the result is true.
		long size = ((avail * blocSize) / 1024);
		return (size > sizeKb) ? true : false;
	}

	/**
	 * Posts a progress notification, then starts a thread that refreshes it every second until the
	 * percentage reaches 99 or a failure is flagged; nothing happens if progress is already 99 or
	 * more.
	 */
	private void setNotify(int resId, int ongoingEventId, String aString, Intent intent) {
		if (haveDownloadSize < 99) {
			Intent pIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pIntent, 0);
			Notification notification = new Notification();

			notification.icon = resId;// 通知图片
			notification.tickerText = aString;// 通知标题

			final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;// 当通知被点击后指定要启动的Activity
			// The layout id doubles as the notification id, so each later notify replaces this
			// notification instead of adding another.
			mNotificationManager.notify(R.layout.notify_item, notification);
			th = new Thread() {
				public void run() {
					// Example: at 98% polling continues; once the handler stores 99 or 100 the
					// loop ends.
					while (haveDownloadSize < 99) {// 已下载大小
						if (downFailure) {
							break;
						} else {
							contentView.setTextViewText(R.id.updatebar_tip, DOWNLOAD);
							contentView.setTextViewText(R.id.update_size, haveDownloadSize + "%");
							contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);
							mNotificationManager.notify(R.layout.notify_item, notification);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// On failure the notification stays with the error text; otherwise cancelAll
					// removes every notification of this app.
					if (downFailure) {
						contentView.setTextViewText(R.id.updatebar_tip, ERROR_MESSAGE);
						mNotificationManager.notify(R.layout.notify_item, notification);
					} else {
						mNotificationManager.cancelAll();
					}

				}

			};
			th.start();
		}

	}

	/**
	 * Percentage 0 to 100, written by the handler on the main thread and read by the notification
	 * thread, hence volatile.
	 */
	private volatile int haveDownloadSize = 0;

	private void setDownLoadProgress(int progress) {
		int currentProgress = progress;
		// A percentage greater than 100 is capped at 100.
		if (currentProgress > 100) {
			haveDownloadSize = 100;
		} else
			haveDownloadSize = currentProgress;
	}

	private void cancelNotify() {
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlerIntent(intent);
		// Clears the byte count left over from an earlier download before the new prompt is used.
		mDownloadedSize = 0;
	}

	/**
	 * Each call builds and shows a fresh non-cancelable prompt; in forced mode upgrade is its only
	 * button.
	 */
	private void handlerIntent(Intent intent) {
		mForceUpdate = intent.getBooleanExtra("update_force", false);
		mUpdateUrl = intent.getStringExtra("update_url");
		mAppVersion = intent.getStringExtra("app_version");
		mAppUpdateDescribe = intent.getStringExtra("update_describe");
		mAppName = intent.getStringExtra("apk_name");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_version_update)).setMessage(mAppUpdateDescribe)
				.setPositiveButton(getString(R.string.dialog_upgrade), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						doUpdate();
						dialog.dismiss();
						// In optional mode the activity closes at once while the download thread
						// and the notification thread keep running.
						if (!mForceUpdate) {
							finish();
						}
					}
				}).setCancelable(false);
		if (!mForceUpdate) {
			builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
					finish();
				}
			});
		}
		builder.show();
	}

	private boolean iscard = true;

	private void doUpdate() {
		// Taken only when no download is running; otherwise the click does nothing.
		if (!mApp.isDownloading()) {
			// Any exception clears the app-wide flag and goes through onDownloadFailure so the
			// handler reports the error.
			Thread task = new Thread() {
				@Override
				public void run() {
					try {
						if (iscard) {
							SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(
									getApplicationContext(), UpdateActivity.this, mUpdateUrl, new File(DOWNLOAD_PATH));
							downloader.download();
						} else {
							UpdateDownloadManager downloader = new UpdateDownloadManager(getApplicationContext(),
									UpdateActivity.this, mUpdateUrl, new File(DOWNLOAD_PATH));
							downloader.download();
						}
					} catch (Exception e) {
						mApp.setDownloading(false);
						e.printStackTrace();
						onDownloadFailure();
					}
				}
			};

			// Set before verification; the handler clears it on finish or error, including when
			// verificateDownload finds a complete copy and onDownloadFinish is called directly.
			mApp.setDownloading(true);

			if (mForceUpdate) {
				// True means the file must be fetched; false means a complete copy exists, so
				// onDownloadFinish goes straight to installing it.
				if (verificateDownload()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View layout = LayoutInflater.from(mContext).inflate(R.layout.update_processbar, null);
					update_size = (TextView) layout.findViewById(R.id.update_size);
					update_size_describe = (TextView) layout.findViewById(R.id.update_size_describe);
					pb_update = (ProgressBar) layout.findViewById(R.id.pb_update);
					pb_update.setIndeterminate(false);
					// The bar counts bytes; its maximum is set to mAppSize when MSG_INIT_PROGRESS
					// arrives.
					pb_update.setProgress((int) mDownloadedSize);
					pb_update.incrementProgressBy(1);

					progressDialog = builder.setTitle(R.string.downloading).setView(layout).setCancelable(false)
							.create();
					progressDialog.show();
					// Without a URL no thread starts and the failure path runs instead.
					if (mUpdateUrl != null) {
						try {
							new Thread(task).start();
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailure();
						}
						setNotify(R.drawable.icon_upgrade, 0, getString(R.string.begin_download), null);
					} else {
						onDownloadFailure();
					}
				} else {
					onDownloadFinish();
				}
			} else {
				if (verificateDownload()) {
					if (mUpdateUrl != null) {
						try {
							new Thread(task).start();
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailure();
						}
						setNotify(R.drawable.icon_upgrade, 0, getString(R.string.downloading), null);
					} else {
						onDownloadFailure();
					}
				} else {
					onDownloadFinish();
				}
			}

		}
	}

	/**
	 * Only the code travels in the message; the handler reads the sizes from fields.
	 */
	private void sendMsg(int which) {
		Message msg = handler.obtainMessage(which);
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadSize(int downloadedSize) {
		// Runs on the download thread; the value is read later by the handler.
		mDownloadedSize = downloadedSize;
		sendMsg(MSG_UPDATE_PROGRESS);
	}

	@Override
	public void onDownloadFinish() {
		SharedPreferences.Editor edit = preferences.edit();
		// Finishing sets the byte count equal to the recorded size so the stored "Downloaded"
		// value matches "FileSize".
		mDownloadedSize = mAppSize;
		edit.putLong("Downloaded", mDownloadedSize);
		edit.commit();
		sendMsg(MSG_FINISH_TASK);
	}

	@Override
	public void onDownloadFailure() {
		sendMsg(MSG_ON_ERROR);
	}

	@Override
	public void onGetFileSize(int fileSize) {
		// Size, name and version are saved so verificateDownload can compare them on a later
		// launch.
		mAppSize = fileSize;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("FileSize", mAppSize);
		edit.putString("apk_name", mAppName);
		edit.putString("app_version", mAppVersion);
		edit.commit();
		sendMsg(MSG_INIT_PROGRESS);
	}

	// Returns true if the apk still has to be downloaded, false if a complete copy is already present
	private boolean verificateDownload() {
		// Last size recorded by onGetFileSize, or 0 if none was stored.
		mAppSize = preferences.getLong("FileSize", 0);
		File file = new File(DOWNLOAD_PATH + File.separator + mAppName);
		if (file.exists()) {

			// The stored name and version must both match the current intent; otherwise the file
			// belongs to another release and is deleted.
			if (mAppName.equals(preferences.getString("apk_name", ""))
					&& mAppVersion.equals(preferences.getString("app_version", ""))) {
				// Example: stored size 5000000 but file length 3200000 means a partial copy, so it
				// is deleted and true is returned; equal lengths return false.
				if (file.length() != mAppSize) {
					if (iscard) {
						file.delete();
					} else {
						file.delete();
					}
					return true;
				} else {
					return false;
				}
			} else {
				file.delete();
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					// Example: 2500000 of 5000000 bytes gives 100 * 2500000 / 5000000 = 50; the
					// product is computed as long, so large files do not overflow int.
					setDownLoadProgress((int) (100 * mDownloadedSize / mAppSize));
					// The dialog exists only in forced mode; in optional mode progress appears
					// only in the notification.
					if (progressDialog != null) {
						pb_update.setProgress((int) mDownloadedSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(StringUtils.bytes2kb(mDownloadedSize) + "/"
								+ StringUtils.bytes2kb(mAppSize));
					}
					break;
				case MSG_FINISH_TASK:
					mApp.setDownloading(false);
					cancelNotify();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// In forced mode the activity finishes first, then still launches the
					// installer.
					if (mForceUpdate && !isFinishing()) {
						finish();
					}
					installApk(DOWNLOAD_PATH + File.separator + mAppName);
					break;
				case MSG_ON_ERROR:
					mApp.setDownloading(false);
					// Stops the notification thread, which then shows the error text.
					downFailure = true;
					// Toast and finish happen only in forced mode; in optional mode the activity
					// closed when the download started.
					if (progressDialog != null) {
						progressDialog.dismiss();
						Toast.makeText(mContext, ERROR_MESSAGE, Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				case MSG_INIT_PROGRESS:
					if (progressDialog != null) {
						// The maximum is in bytes, matching the byte counts passed to setProgress
						// on each update.
						pb_update.setMax((int) mAppSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(StringUtils.bytes2kb(mDownloadedSize) + "/"
								+ StringUtils.bytes2kb(mAppSize));
					}
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void run() {
		try {
			if (iscard) {
				SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(getApplicationContext(), this,
						mUpdateUrl, new File(DOWNLOAD_PATH));
				downloader.download();
			} else {
				UpdateDownloadManager downloader = new UpdateDownloadManager(getApplicationContext(), this, mUpdateUrl,
						new File(DOWNLOAD_PATH));
				downloader.download();
			}
		} catch (Exception e) {
			mApp.setDownloading(false);
			e.printStackTrace();
			onDownloadFailure();
		}
	}

	/**
	 * Checks that the file exists and has matching signatures, then opens it with ACTION_VIEW and
	 * the apk MIME type in a new task.
	 */
	private void installApk(final String apkPath) {
		File file = new File(apkPath);
		if (file.exists()) {
			// A mismatched or unreadable archive is deleted and reported with the error toast
			// instead of being installed.
			if (!isSignedLikeThisApp(file)) {
				file.delete();
				Toast.makeText(mContext, ERROR_MESSAGE, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}

	// The downloaded apk must carry the same signing certificates as the installed app
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed or that carries no signatures fails the check.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both arrays must list the
			// same certificates in the same sequence.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
