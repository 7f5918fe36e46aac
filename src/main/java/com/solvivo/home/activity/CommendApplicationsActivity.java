/*
 * Shows a fixed list of recommended apps and, on a tap, either launches the chosen app or helps
 * the user get it. onCreate binds the list view, attaches the click listener, then builds the
 * entries from parallel arrays and sets up the package manager, HTTP client and download folder
 * that the click handler later reads. For an app that is not installed, a dialog offers a direct
 * download, shown in a progress dialog and handed to the package installer, or the app's store
 * page. The progressDialog field is shared by the download callbacks and the dismiss listener that
 * stops the transfer.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.CommendApplications;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 推荐列表
 */
public class CommendApplicationsActivity extends BaseActivity {

	private ListView listView;
	private AppListAdapter adapter;
	private List<CommendApplications> applications;
	private PackageManager packageManager;
	private FinalHttp httpClient;
	private ProgressDialog progressDialog;
	private String downloadDir;
	/**
	 * Entry i of every array below is joined with entry i of the others in initData, so all five
	 * arrays must keep the same length and order; the loop runs over this array's length.
	 */
	private String[] appNames = new String[] { "栖居汇 - 觅房网出品", "租房帮 - 觅房网出品",
			"栖居汇装修 - 觅房网出品", "游天下 - 觅房网出品", "天下贷 - 觅房网出品", "觅房土地 - 觅房网出品",
			"觅房帮 - 觅房网出品", "新房帮 - 觅房网出品", };
	private int[] logoIds = new int[] { R.drawable.logo_fangtianxia,
			R.drawable.logo_zufunbang, R.drawable.logo_fangtianxiazhuangxiu,
			R.drawable.logo_youtianxia, R.drawable.logo_tianxiadai,
			R.drawable.logo_soufuntudi, R.drawable.logo_soufunbang,
			R.drawable.logo_xinfunbang };
	private String[] packageNames = new String[] { "com.solvivo.app",
			"com.solvivo.zf", "com.solvivo.decoration.app", "com.solvivo.travel",
			"com.solvivo.txdai", "com.solvivo.app.tudi", "com.solvivo",
			"com.solvivo.xinfang" };
	private String[] descriptions = new String[] { "新房、租房、二手房，随时随地找房子",
			"真实房源任君选，随时在线付房租", "装修就来栖居汇装修", "日租、短租、旅行首选客户端",
			"理财首选，实时掌控资产增值情况", "找地神器，实时把握土地市场动向", "房产经纪人得力小助手",
			"置业顾问卖房好帮手" };
	/**
	 * Each base address comes from the system property solvivo.server when it is set; otherwise
	 * the host written after it is used, and the file path is appended.
	 */
	private String[] downloadUrls = new String[] {
			System.getProperty("solvivo.server", "http://download.3g.qiju.example") + "/mifang_android_30001_7.4.0.apk",
			System.getProperty("solvivo.server", "http://download.3g.mifang.example") + "/mifangrent_android_3.6.1_730000.apk",
			System.getProperty("solvivo.server", "http://download.3g.qiju.example") + "/qjzx_android_60000_2.2.0.apk",
			System.getProperty("solvivo.server", "http://download.3g.qiju.example") + "/Android_Travel_4000_3.1.0.apk",
			System.getProperty("solvivo.server", "http://203.0.113.89") + "/dd.myapp.com/16891/CDBD5F634962451E470CFDA08E2F0DDD.apk?mkey=552c873785f1ea9a&f=178a&fsname=com.solvivo.txdai_2.1.1_3.apk&asr=8eff&p=.apk",
			System.getProperty("solvivo.server", "http://js.mifangimg.example") + "/industry/land/appupdate/mifangland_android_20001_2.4.1.apk",
			System.getProperty("solvivo.server", "http://download.3g.qiju.example") + "/mifangagent_android_-30000_2.8.0.apk",
			System.getProperty("solvivo.server", "http://download.3g.qiju.example") + "/mifangxfb_android_0_1.3.6.apk" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.commend_applications);

		// Views are found before the listener is attached and before initData hands the adapter to
		// listView, which would be null otherwise.
		initViews();
		setListeners();
		initData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_app_list);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onAppClicked(position);
			}

		});
	}

	/**
	 * The position maps directly to the applications list, because the adapter is built on that
	 * same list.
	 */
	private void onAppClicked(int postion) {
		final CommendApplications application = applications.get(postion);
		boolean installed = IntentUtils2.isAppInstalled(
				mContext, application.packageName);
		if (installed) {// 已安装
			// Launch uses the packageManager field that initData fills.
			Intent intent = packageManager
					.getLaunchIntentForPackage(application.packageName);
			startActivity(intent);
		} else { // 未安装
			new AlertDialog.Builder(mContext)
					.setTitle("提示信息")
					.setItems(new String[] { "从栖居汇下载", "从市场下载" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The folder is created and any earlier file with the same
									// name is deleted before either choice runs, so a partial file
									// from an earlier attempt cannot be opened.
									final HttpHandler<File> handler;
									File downFile = new File(downloadDir);
									if (!downFile.exists()) {
										downFile.mkdirs();
									}
									// The target file is named after the display name, so two
									// entries with the same name would share one file.
									File file = new File(downloadDir + "/"
											+ application.name + ".apk");
									if (file.exists()) {
										file.delete();
									}
									switch (which) {
									case 0:// 从栖居汇下载
										progressDialog = createProgressDialog(
												"软件下载",
												"正在下载" + application.name + ",请稍后...");
										progressDialog.show();
										// The returned handler is kept so the dismiss listener set
										// below can stop this transfer.
										handler = httpClient.download(
												application.url, downloadDir
														+ "/" + application.name
														+ ".apk",
												new AjaxCallBack<File>() {

													@Override
													public void onSuccess(
															File response) {
														openDownloadedFile(response);
													}

													@Override
													public void onLoading(
															long count,
															long current) {
														// Both values are cast to float before dividing,
														// because long division would give 0 until the end.
														// For example, current 512 of count 2048 gives 0.25,
														// which becomes 25 on the 0 to 100 bar.
														float tempCurrent = (float) current;
														float tempCount = (float) count;
														float percent = tempCurrent
																/ tempCount;
														progressDialog
																.setProgress((int) (percent * 100));
													}

													// The path is rebuilt from downloadDir and the name
													// instead of using response. It is the same path
													// given to download.
													public void openDownloadedFile(
															File response) {
														// Dismissing also fires the dismiss listener, which
														// calls stop on a handler that has already finished.
														progressDialog
																.dismiss();
														Intent intent = new Intent(
																Intent.ACTION_VIEW);
														// The authority is the app's package name plus
														// .fileprovider and must match a FileProvider entry
														// in the manifest, or getUriForFile throws.
														intent.setDataAndType(
																FileProvider.getUriForFile(mContext,
																		getPackageName() + ".fileprovider", new File(
																		downloadDir
																				+ "/"
																				+ application.name
																				+ ".apk")),
																"application/vnd.android.package-archive");
														// Without this flag the installer activity cannot
														// read the content URI.
														intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
														startActivity(intent);
													}

													@Override
													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														// The toast is shown only while the dialog is still
														// up. A failure reported after the user has
														// dismissed it stays silent.
														if (progressDialog
																.isShowing()) {
															ToastUtils.showToast(mContext,
																	"抱歉,下载失败,请稍后再试");
															progressDialog
																	.dismiss();
														}
													}
												});
										// 关闭进度框时停止下载
										progressDialog
												.setOnDismissListener(new OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														handler.stop();
													}
												});
										break;
									case 1:// 从市场下载
										Uri uri = Uri
												.parse("market://details?id="
														+ application.packageName);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										// This local variable hides the field of the same name.
										PackageManager packageManager = getPackageManager();
										ResolveInfo info = packageManager
												.resolveActivity(intent, 0);
										// resolveActivity returns null when no installed app
										// handles market links. Checking first avoids an
										// ActivityNotFoundException from startActivity.
										if (info == null) {
											ToastUtils.showToast(mContext, "打开市场失败");
										} else {
											startActivity(intent);
										}
										break;
									default:
										break;
									}
								}
							}).show();

		}
	}

	/**
	 * Runs last in onCreate. It fills applications, packageManager, httpClient and downloadDir,
	 * which onAppClicked reads.
	 */
	private void initData() {
		setLeft1("返回");
		setHeaderTitle("推荐应用");

		applications = new ArrayList<CommendApplications>();

		for (int i = 0; i < appNames.length; i++) {
			CommendApplications commendApplications = new CommendApplications();
			commendApplications.name = appNames[i];
			commendApplications.des = descriptions[i];
			commendApplications.logoId = logoIds[i];
			commendApplications.packageName = packageNames[i];
			commendApplications.url = downloadUrls[i];

			applications.add(commendApplications);
		}

		adapter = new AppListAdapter(mContext, applications);
		listView.setAdapter(adapter);

		packageManager = getPackageManager();
		httpClient = new FinalHttp();
		// The folder lives on external storage under a fixed relative path. It is created lazily
		// in the click handler, not here.
		downloadDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Mifang_home/cache/down_apk";
	}

	/**
	 * The maximum of 100 matches the percent-times-100 value set in onLoading, and the horizontal
	 * style shows it as a bar.
	 */
	private ProgressDialog createProgressDialog(String tilte, String message) {
		ProgressDialog progressDialog = new ProgressDialog(mContext); // 进度条
		progressDialog.setTitle(tilte);
		progressDialog.setMessage(message);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return progressDialog;
	}

	class AppListAdapter extends BaseListAdapter2<CommendApplications> {

		public AppListAdapter(Context context, List<CommendApplications> values) {
			super(context, values);
		}

		/**
		 * A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		 * inflated row.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflating with a null parent means layout parameters come from the list when the
				// row is attached.
				convertView = inflater.inflate(R.layout.item_application_list,
						null);
				viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.desView = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field of the row is reset here on each call, so a recycled view never shows
			// stale data from another entry.
			CommendApplications commendApplications = values
					.get(position);
			viewHolder.logoView.setImageResource(commendApplications.logoId);
			viewHolder.nameView.setText(commendApplications.name)  ;
			viewHolder.desView.setText(commendApplications.des)  ;
			return convertView;
		}

		class ViewHolder {
			ImageView logoView;
			TextView nameView;
			TextView desView;
		}

	}

}
