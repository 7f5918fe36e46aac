/*
 * Shows a fixed list of recommended apps and, when one is tapped, either launches it if it is
 * installed or offers a way to get it. The list is built once in initData from five parallel
 * arrays, and the inner adapter renders each entry. For an app that is not installed, a two-choice
 * dialog offers either a direct download or a store page. A direct download goes through FinalHttp
 * into an external-storage folder, shows a progress dialog whose dismissal stops the transfer, and
 * ends with a FileProvider install intent.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.CommendApplications;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 推荐应用Activity
 * @Processname CommendApplicationsActivity
 */
public class CommendApplicationsActivity extends BaseActivity {

	private ListView listView;
	private CommendApplicationsAdapter adapter;
	private List<CommendApplications> applications;
	private PackageManager packageManager;
	private FinalHttp httpClient;
	private String downloadDir;
	/**
	 * Shared by the download callbacks and the dismiss listener; a new dialog replaces it on each
	 * direct download.
	 */
	private ProgressDialog progressDialog;
	/**
	 * appNames, logoIds, packageNames, descriptions and downloadUrls are parallel, so index i in
	 * each describes the same app. initData reads the other arrays by appNames' indices, so each
	 * must be at least as long as appNames and kept in the same order.
	 */
	private String[] appNames = { "房天下 - 房天下出品", "租房帮 - 房天下出品", "房天下装修 - 房天下出品", "游天下 - 房天下出品", "天下贷 - 房天下出品", "搜房土地 - 房天下出品", "搜房帮 - 房天下出品", "新房帮 - 房天下出品" };
	private int[] logoIds = { R.drawable.logo_fangtianxia, R.drawable.logo_zufunbang, R.drawable.logo_fangtianxiazhuangxiu, R.drawable.logo_youtianxia, R.drawable.logo_tianxiadai,
			R.drawable.logo_soufuntudi, R.drawable.logo_soufunbang, R.drawable.logo_xinfunbang };
	private String[] packageNames = { "com.solvivo.app", "com.solvivo.zf", "com.solvivo.decoration.app", "com.solvivo.travel", "com.solvivo.txdai", "com.solvivo.app.tudi", "com.solvivo",
			"com.solvivo.xinfang" };
	private String[] descriptions = { "新房、租房、二手房，随时随地找房子", "真实房源任君选，随时在线付房租", "装修就来房天下装修", "日租、短租、旅行首选客户端", "理财首选，实时掌控资产增值情况", "找地神器，实时把握土地市场动向",
			"房产经纪人得力小助手", "置业顾问卖房好帮手" };
	/**
	 * Each URL uses the system property solvivo.server as its base when that property is set,
	 * which points every download at one host. Otherwise each URL keeps its own default base.
	 */
	private String[] downloadUrls = { System.getProperty("solvivo.server", "http://download.vendor.example") + "/estate_android_30001_7.4.0.apk", System.getProperty("solvivo.server", "http://download.legacy.example") + "/rent_android_3.6.1_730000.apk",
			System.getProperty("solvivo.server", "http://download.vendor.example") + "/decoration_android_60000_2.2.0.apk", System.getProperty("solvivo.server", "http://download.vendor.example") + "/Android_Travel_4000_3.1.0.apk",
			System.getProperty("solvivo.server", "http://203.0.113.89") + "/dd.myapp.com/16891/CDBD5F634962451E470CFDA08E2F0DDD.apk?mkey=552c873785f1ea9a&f=178a&fsname=com.solvivo.txdai_2.1.1_3.apk&asr=8eff&p=.apk",
			System.getProperty("solvivo.server", "http://static.vendorimg.example") + "/industry/land/appupdate/land_android_20001_2.4.1.apk", System.getProperty("solvivo.server", "http://download.vendor.example") + "/agent_android_-30000_2.8.0.apk",
			System.getProperty("solvivo.server", "http://download.vendor.example") + "/xfb_android_0_1.3.6.apk" };

	/**
	 * bindViews must run before setListeners and initData, because both use listView. initData
	 * also sets packageManager, httpClient and downloadDir, which the click path relies on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.commend_applications);
		bindViews();
		setListeners();
		initData();
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.lv_app_list);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				onAppClicked(position);
			}
		});
	}

	/**
	 * An installed app is started through its launch intent. Otherwise the user picks a source:
	 * choice 0 downloads from the entry's url, and choice 1 opens the store page for its package.
	 */
	private void onAppClicked(final int position) {
		final CommendApplications app = applications.get(position);
		if (CameraIntentUtils.isAppInstalled(mContext, app.packageName)) {
			startActivity(packageManager.getLaunchIntentForPackage(app.packageName));
		} else {
			new AlertDialog.Builder(mContext).setTitle("提示信息").setItems(new String[] { "从房天下下载", "从市场下载" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Creates the download folder and removes any earlier apk of the same name
					// before either choice is handled, so a direct download writes a fresh file.
					File downFile = new File(downloadDir);
					if (!downFile.exists()) {
						downFile.mkdirs();
					}
					File file = new File(downloadDir + "/" + app.name + ".apk");
					if (file.exists()) {
						file.delete();
					}
					switch (which) {
					case 0:
						progressDialog = createProgressDialog("软件下载", "正在下载" + app.name + ",请稍后...");
						progressDialog.show();
						// Kept in h so that the dismiss listener below can stop this transfer.
						final HttpHandler h = httpClient.download(app.url, downloadDir + "/" + app.name + ".apk", new AjaxCallBack() {

							@Override
							public void onSuccess(Object t) {
								File file = (File) t;
								installApk(file);
							}

							@Override
							public void onLoading(long count, long current) {
								// The fraction of bytes received is scaled to the dialog's 0 to
								// 100 range. For example, 2,500,000 of 10,000,000 bytes gives 0.25
								// and progress 25.
								float percent = (float) current / count;
								progressDialog.setProgress((int) (percent * 100));
							}

							// Rebuilds the same path that was passed to download rather than using
							// the file argument. The content URI needs a FileProvider declared
							// with the authority package name plus ".fileprovider" whose paths
							// cover downloadDir. The read-grant flag lets the installer open that
							// URI.
							public void installApk(File file) {
								progressDialog.dismiss();
								Intent apkintent = new Intent(Intent.ACTION_VIEW);
								Uri uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", new File(downloadDir + "/" + app.name + ".apk"));
								apkintent.setDataAndType(uri, "application/vnd.android.package-archive");
								apkintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(apkintent);
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// The toast shows only while the dialog is still up, so a failure
								// that arrives after the dialog was dismissed stays silent.
								if (progressDialog.isShowing()) {
									ToastUtils2.showToast(mContext, "抱歉,下载失败,请稍后再试");
									progressDialog.dismiss();
								}
							}

						});
						// Any dismissal, whether by the user, installApk or onFailure, calls
						// h.stop(). The listener is registered after download returns because it
						// needs h.
						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								h.stop();
							}
						});
						break;
					case 1:
						Uri uri = Uri.parse("market://details?id=" + app.packageName);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// resolveActivity returns null when no installed app handles market:
						// links, and in that case a toast is shown instead of starting the intent.
						ResolveInfo resInfo = getPackageManager().resolveActivity(intent, 0);
						if (resInfo == null) {
							ToastUtils2.showToast(mContext, "打开市场失败");
							break;
						}
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			}).show();
		}
	}

	/**
	 * Loops over appNames.length and copies index i of each array into one entry. The download
	 * folder is fixed as Solvivo_home/cache/down_apk under the external storage root.
	 */
	private void initData() {
		setLeft1("返回");
		setTitle("推荐应用");
		applications = new ArrayList<CommendApplications>();
		for (int i = 0; i < appNames.length; i++) {
			CommendApplications app = new CommendApplications();
			app.name = appNames[i];
			app.des = descriptions[i];
			app.logoId = logoIds[i];
			app.packageName = packageNames[i];
			app.url = downloadUrls[i];
			applications.add(app);
		}
		adapter = new CommendApplicationsAdapter(mContext, applications);
		listView.setAdapter(adapter);
		packageManager = getPackageManager();
		httpClient = new FinalHttp();
		downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_home/cache/down_apk";
	}

	/**
	 * Uses a horizontal bar with a maximum of 100 to match the percentages computed in onLoading.
	 * The dialog is returned without being shown.
	 */
	private ProgressDialog createProgressDialog(String title, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return progressDialog;
	}

	/**
	 * Renders each entry as a row with its logo, name and description, reusing recycled rows
	 * through a ViewHolder.
	 */
	class CommendApplicationsAdapter extends BaseListAdapter<CommendApplications> {

		class ViewHolder {
			ImageView logoView;
			TextView nameView;
			TextView desView;
		}

		public CommendApplicationsAdapter(Context context, List<CommendApplications> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder = null;
			// A new row is inflated once, its three child views are looked up, and the holder is
			// stored as the row's tag. A recycled row takes its holder back from that tag, so
			// every row must come from this method with the tag set.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_application_list, null);
				viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.desView = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// All three views are set on every call, because a recycled row still shows the
			// previous entry's logo and text.
			final CommendApplications commendApplications = mValues.get(position);
			viewHolder.logoView.setImageResource(commendApplications.logoId);
			viewHolder.nameView.setText(commendApplications.name);
			viewHolder.desView.setText(commendApplications.des);
			return convertView;
		}
	}

}
