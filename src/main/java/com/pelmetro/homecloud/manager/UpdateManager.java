/*
 * Checks a remote update endpoint for a newer app version and reports the outcome to the Handler
 * given at construction. checkForUpDate records whether the user asked for the check, then starts
 * a thread whose run launches a CheckUpdate task on the AsyncTask thread pool. Its background step
 * fetches an Upgrade, and onPostExecute compares versions with isNewVersion and sends a Message. A
 * newer version whose state is "1" is reported as UPDATE_NEW whoever asked, while UPDATE_NO and
 * UPDATE_ERROR go out only for user-requested checks.
 */
package com.pelmetro.homecloud.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelmetro.homecloud.entity.Upgrade;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>类名称：</b>UpdateManager.java<br> 
 * <b>类描述：</b>用来当前APP的检查更新<br> 
 */
public class UpdateManager implements Runnable{
	/**
	 * TAG 日志标识
	 */
	private static final String TAG = "UpdateManager";
	
	/**
	 * APK_UPDATE_VERSION 版本key值
	 */
	public static final String APK_UPDATE_VERSION = "app_version";

	/**
	 * APK_UPDATE_DESCRIBE 升级内容key值
	 */
	public static final String APK_UPDATE_DESCRIBE = "update_describe";

	/**
	 * APK_UPDATE_URL 新版本apk下载url
	 */
	public static final String APK_UPDATE_URL = "update_url";

	/**
	 * UPDATE_FORCE 强制升级
	 */
	public static final String UPDATE_FORCE = "update_force";

	/**
	 * APK_NAME	 安卓的包名称
	 */
	public static final String APK_NAME = "apk_name";
	
	/**
	 * UPDATE_NEW 新版本提示标识
	 */
	public static final int UPDATE_NEW = 10001;

	/**
	 * UPDATE_NO 不需要更新提示标识
	 */
	public static final int UPDATE_NO = 10002;

	/**
	 * 检查更新状态
	 */
	public static final int UPDATE_ERROR = 10004;

	/*
	 * 是否是点击更新
	 */
	private boolean isClickUpdate = false;
	
	/**
	 * 更新的最大字节
	 */
	public final static int APK_MAXSIZE = 30*1024;

	private Handler mFilterHandler;//接收检查更新结果的Handler
	private String userCity;
	public UpdateManager(Handler handler) {
		mFilterHandler = handler;
	}

	public void checkForUpDate(boolean isclickupdate) {
		// Kept in a field that onPostExecute reads later, so a second call before the first task
		// finishes changes how the first result is reported.
		isClickUpdate = isclickupdate;
		new Thread(this).start();//执行这个类的run方法
	}
	/**
	 * 方法名称：run<br> 
	 * 方法描述：检查更新<br> 
	 */
	public void run()
	{
		try
		{
			synchronized (this)
			{
				CheckUpdate checkUpdate = new CheckUpdate();
				checkUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 方法名称：isNewVersion<br> 
	 * 方法描述：判断服务器上的版本是否比当前版本新<br> 
	 * @param localVersion 当前运行的版本号
	 * @param serverVersion 服务器上的最新版本号
	 */
	public static boolean isNewVersion(String localVersion,String serverVersion){
		// Strips the dots and compares the digits as integers, e.g. "3.7.1" gives 371 and "3.7.2"
		// gives 372, so the server is newer; a version with no dot stays 0, and a non-numeric part
		// throws NumberFormatException.
		int localCode = 0;
		if (localVersion.contains("."))
			localCode = Integer.parseInt(localVersion.replace(".", ""));
		int serverCode = 0;
		if (serverVersion.contains("."))
			serverCode = Integer.parseInt(serverVersion.replace(".", ""));
		int result = serverCode - localCode;
		return result > 0 ? true : false;
	}
	/**
	 * <b>类名称：</b>UpdateManager.java<br> 
	 * <b>类描述：</b>检查更新的自定义类<br> 
	 */
	private class CheckUpdate extends AsyncTask<String, Void, Upgrade> {
		@Override
		protected Upgrade doInBackground(String... params) {
			Upgrade upgrade = null;
			HashMap<String, String> orderParams = new HashMap<String, String>();
			Map<String,String> headMap = Apn.getHeads();
			// Any exception is swallowed and null is returned, which onPostExecute treats as a
			// failed check.
			try {
				upgrade = HttpApi.HttpGet(UtilsLog.APP_UPDATE_HOST,"/updateinfo.aspx", false, orderParams, headMap, null, Upgrade.class);
				return upgrade;
			} catch (Exception e) {
			}
			return upgrade;
		}
		@Override
		protected void onPostExecute(Upgrade upgrade) {
			super.onPostExecute(upgrade);
			if(upgrade != null){
				Message msg = new Message();
				if (upgrade != null) {
						if (!StringUtils.isNullOrEmpty(upgrade
								.getNewVersionID())
								&& isNewVersion(UtilsLog.version,
										upgrade.getNewVersionID())) {
							// A newer version whose state is not "1" sends no message at all, even
							// for a user-requested check.
							if (!StringUtils.isNullOrEmpty(upgrade
									.getNewVersionState())
									&& "1".equals(upgrade.getNewVersionState())) {

								msg.what = UPDATE_NEW;// 新版本可更新
								msg.obj = upgrade;
								mFilterHandler.sendMessage(msg);
							}
						} else {// 不需要更新
							// Automatic checks stay silent when the app is up to date; only a
							// user-requested check gets UPDATE_NO.
							if (isClickUpdate) {
								msg.what = UPDATE_NO;// 不需要更新
								mFilterHandler.sendMessage(msg);
							}
						}
				} else {// 网络错误
					if (isClickUpdate) {
						msg.what = UPDATE_ERROR;
						mFilterHandler.sendMessage(msg);
					}
				}
			}else{
				if (isClickUpdate) {
					Message msg = new Message();
					msg.what = UPDATE_ERROR;
					mFilterHandler.sendMessage(msg);
				}
			}
		}
	}
}
