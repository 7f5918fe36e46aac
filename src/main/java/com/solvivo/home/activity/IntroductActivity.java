/*
 * Shows an introduction screen built on a swipeable gallery, either full-screen at startup or
 * under a help header, but onCreate ends by storing the installed version name and going straight
 * to the login screen. The gallery callbacks share currentPage, atLastPage and finishCheckRunnable
 * through one Handler: a release on the last page schedules the check and a touch cancels it. The
 * version is written under key "appversion" in the private preferences file of the same name. A
 * background task can copy active customer records, and a helper fetches one city's info.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.CustomerInfo;
import com.solvivo.home.manager.CityManager;
import com.solvivo.home.manager.CustomerManager;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.widget.PhotoGallery;

import java.util.ArrayList;

/**
 *  引导页
 */
public class IntroductActivity extends BaseActivity implements PhotoGallery.GalleryCallback {

	private PhotoGallery galleryView; 			// 划屏控件
	private BaseAdapter pageAdapter; 			// 页面Adapter
	/**
	 * Set by finishCheckRunnable when currentPage equals the adapter's count, and cleared on every
	 * touch.
	 */
	private boolean atLastPage; 					// 最后一页标记
	private int currentPage; 						// 当前页页码
	/**
	 * Taken from the "start" extra; it picks the full-screen layout, enables the last-page
	 * navigation and makes Back be ignored.
	 */
	private boolean startMode; 					// 是否是启动模式
	private SharedPreferences prefs; 				// 存储对象
	private String appVersion; 					// 应用版本
	private CustomerManager customerManager; 		// 客户管理类
	private CityManager cityManager; 				// 城市管理类
	
	private String[] cityNames = { "安阳", "滨州", "沧州", "常熟", "德阳", "防城港", "淮安", "吉林",
			"江阴", "金华", "临沂", "泸州", "梅州",
			"绵阳", "内江", "清远", "商丘", "遂宁","泰安","温州","吴江","咸阳","肇庆" }; 		// 城市名称库

	private final Handler handler = new Handler();

	/**
	 * Navigates only if atLastPage was already true when this run starts, then recomputes the flag
	 * from the current page, so one run on the last page sets the flag and a later run acts on it.
	 */
	private final Runnable finishCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (atLastPage) {
				Editor ed = prefs.edit();
				ed.putString("appversion", appVersion);
				ed.commit();

				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				// finish() removes this screen from the back stack, so Back from login does not
				// return here.
				finish();
			}

			if (currentPage == pageAdapter.getCount()) {
				atLastPage = true;
			} else {
				atLastPage = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to true, so callers that pass no extra get start mode.
		startMode = getIntent().getBooleanExtra("start", true);
		if (startMode) {
			setContentView(R.layout.introduct);
		} else {
			setView(R.layout.introduct);
			setHeaderTitle("使用帮助");
		}

		galleryView = (PhotoGallery) findViewById(R.id.pg_introduct);
		galleryView.setGalleryCallback(this);

		prefs = mContext.getSharedPreferences("appversion", Context.MODE_PRIVATE);
		// If the package lookup fails, appVersion stays null and is still passed to putString
		// below.
		try {
			appVersion = AgentApp.getInstance().getPackageManager().getPackageInfo(AgentApp.getInstance().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Editor ed = prefs.edit();
		ed.putString("appversion", appVersion);
		// commit() writes synchronously before the activity moves on to login.
		ed.commit();

		// Leaves for login right after setup, in both modes.
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 客户信息加载
	 */
	private void loadCustomers() {
		customerManager = new CustomerManager(mContext);
		new LoadCustomersTask().execute();
	}

	/**
	 * 客户信息加载
	 */
	private final class LoadCustomersTask extends AsyncTask<Void, Void, ArrayList<CustomerInfo>> {

		/**
		 * Holds the exception caught in doInBackground; when set, the task's result is null.
		 */
		private Exception error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected ArrayList<CustomerInfo> doInBackground(Void... params) {
			ArrayList<CustomerInfo> customers;
			try {
				// Joins each customer to its requirement rows by clientId = ccId, keeping only
				// pairs where both statuses are 0, so a customer with two such rows yields two
				// results.
				String mySql = "select a.clientId, a.agentId, a.name, a.tel, a.condition,b.infoType, b.purpose, b.priceRange, b.price, b.priceType, b.areaRange, b.area, b.room, b.hall, b.toilet, b.rentType, b.modifyTime from customer a, requireDisposition b where (a.status = 0 and b.status = 0 and a.clientId = b.ccId)";
				customers = customerManager.queryCustomers(mySql);
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
				customers = null;
			}
			return customers;
		}

		@Override
		protected void onPostExecute(ArrayList<CustomerInfo> result) {
			// Runs on the UI thread, so the inserts in saveCustomers run there too.
			saveCustomers(result);
		}

		/**
		 * 保存客户到本地
		 * @param result
		 */
		protected void saveCustomers(ArrayList<CustomerInfo> result) {
			super.onPostExecute(result);

			if (isCancelled()) {
				return;
			}

			// A null result (failed query) or an empty one inserts nothing.
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					customerManager.insertCustomer(result.get(i));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In start mode the Back key is consumed; other keys, and every key in help mode, go to
		// the base class.
		if (startMode && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onGalleryScroll() {
		
	}

	@Override
	public void onGalleryRelease() {
		// Only start mode reacts; the 100 ms delay leaves time for a touch to cancel the check
		// through onGalleryTouch.
		if (startMode) {
			if (currentPage == pageAdapter.getCount()) {
				handler.postDelayed(finishCheckRunnable, 100);
			} else {
				atLastPage = false;
			}
		}
	}

	@Override
	public void onGalleryTouch() {
		// Any touch clears the last-page flag and drops a check that is still pending.
		atLastPage = false;
		handler.removeCallbacks(finishCheckRunnable);
	}

	private void loadCityInfo() {
		cityManager = new CityManager(mContext);
		// Index 8 selects "江阴" from cityNames.
		LogUtils.log("juhe", "city====" + cityNames[8]);
		cityManager.fetchCityInfo(cityNames[8]);
	}
}
