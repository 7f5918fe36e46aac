/*
 * Shows an introduction screen that is full-screen at launch, or placed inside the base layout
 * under a help title when the "start" extra is false. It then stores the installed version name
 * under the "appversion" preference and opens LoginActivity. The gallery swipe callbacks share a
 * handler, a delayed runnable and a lastPageReached flag, and together they work as a two-step
 * auto-advance to login. A background task reads each customer joined with its requirements and
 * adds the rows back through the customer manager.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.CustomerInfo;
import com.solvivo.jc.login.ui.LoginActivity;
import com.solvivo.jc.manager.CityManager;
import com.solvivo.jc.manager.CustomerManager;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.PhotoGallery;
import com.solvivo.jc.widget.PhotoGallery.PhotoGalleryListener;

import java.util.ArrayList;

public class IntroductActivity extends BaseActivity implements
		PhotoGalleryListener {

	private PhotoGallery photoGallery;
	private boolean fromStart;
	
	private BaseAdapter adapter;
	private boolean lastPageReached;
	private int pageIndex;
	private SharedPreferences prefs;
	private String versionName;
	private CustomerManager customerManager;
	private CityManager cityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to true, so a launch without it is treated as the startup flow:
		// full-screen layout, back key swallowed and swipe auto-advance active.
		fromStart = getIntent().getBooleanExtra("start", true);
		if (fromStart)
			setContentView(R.layout.introduct);
		else {
			setView(R.layout.introduct);
			setTitle("使用帮助");
		}
		
		photoGallery = (PhotoGallery) findViewById(R.id.pg_introduct);
		photoGallery.setPhotoGalleryListener(this);
		prefs = mContext.getSharedPreferences("appversion", MODE_PRIVATE);
		try {
			// If the package lookup throws, versionName stays null and that null is what gets
			// written below.
			versionName = AgentApp.getInstance().getPackageManager().getPackageInfo(AgentApp.getInstance()
							.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Writing the current version name here records that this version's introduction has run;
		// the same write is repeated in autoAdvanceTask.
		Editor edit = prefs.edit();
		edit.putString("appversion", versionName);
		edit.commit();
		// Login is started and this activity finished at the end of onCreate, so the screen closes
		// as soon as it is set up.
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	private void loadCustomers() {
		customerManager = new CustomerManager(mContext);
		new LoadCustomersTask().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key only in the startup flow; in help mode the key
		// falls through to the default handling.
		return fromStart && keyCode == KeyEvent.KEYCODE_BACK ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void onTap() {

	}

	/**
	 * 左滑
	 */
	@Override
	public void onSwipeLeft() {
		// Only the startup flow auto-advances: when pageIndex equals the adapter's count, the
		// runnable is posted after 100 ms, otherwise the armed flag is cleared.
		if (fromStart)
			if (pageIndex == adapter.getCount()) {
				handler.postDelayed(autoAdvanceTask, 100);
			} else {
				lastPageReached = false;
			}
	}

	/**
	 * 右滑
	 */
	@Override
	public void onSwipeRight() {
		// Swiping back disarms the flag and drops any pending run, so reaching login again needs
		// two fresh runs at the last page.
		lastPageReached = false;
		handler.removeCallbacks(autoAdvanceTask);
	}

	private final Handler handler = new Handler();

	/**
	 * Works in two passes: a run at the last page only sets lastPageReached, and a later run with
	 * the flag still set stores the version and opens login. Example: two left swipes at pageIndex
	 * == count each post a run, and the second run leads to login.
	 */
	private final Runnable autoAdvanceTask = new Runnable() {
		@Override
		public void run() {
			if (lastPageReached) {
				Editor edit = prefs.edit();
				edit.putString("appversion", versionName);
				edit.commit();
				
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
		    }
		    // The flag is set again after every run, so a run made when pageIndex no longer equals
		    // the count disarms it.
		    if (pageIndex == adapter.getCount()) {
		      lastPageReached = true;
		    } else {
		      lastPageReached = false;
		    }
		}
	};
	
	/**
	 * 获取经纪人所有客户信息
	 *
	 */
	private final class LoadCustomersTask extends
			AsyncTask<Void, Void, ArrayList<CustomerInfo>> {
		private Exception loadError;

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
			ArrayList<CustomerInfo> items = null;
			try {
				// Joins each customer with status 0 to its requirement rows with status 0 by
				// clientId = ccId, so a customer with several requirements yields several rows.
				String mySql = "select a.clientId, a.agentId, a.name, a.tel, a.condition,"
						+ "b.infoType, b.purpose, b.priceRange, b.price, b.priceType, b.areaRange,"
						+ " b.area, b.room, b.hall, b.toilet, b.rentType, b.modifyTime "
						+ "from customer a, requireDisposition b "
						+ "where (a.status = 0 and b.status = 0 and a.clientId = b.ccId)";
				// On an exception the result is null and nothing is saved; the error is logged.
				items = customerManager.queryCustomers(mySql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<CustomerInfo> result) {
			saveCustomers(result);
		}

		/**
		 * Runs on the main thread from onPostExecute; nothing is added when the task was
		 * cancelled, the result is null or the list is empty, and otherwise rows are added in list
		 * order.
		 */
		protected void saveCustomers(ArrayList<CustomerInfo> result) {
			super.onPostExecute(result);
			if (!isCancelled() && result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					customerManager.addCustomer(result.get(i));
				}
			}
		}

	}
	private String[] cityNames = new String[] {"安阳", "滨州", "沧州", "常熟", "德阳", "防城港", 
			"淮安", "吉林", "江阴", "金华", "临沂", "泸州", "梅州", "绵阳", "内江", "清远", "商丘"
			, "遂宁", "泰安", "温州", "吴江", "咸阳", "肇庆"};
	private void requestCity() {
		cityManager = new CityManager(mContext);
		// Index 8 picks one fixed entry of cityNames; it is logged under the "juhe" tag before
		// being loaded.
		LogUtils.log("juhe", "city====" + cityNames[8]);
		cityManager.loadCity(cityNames[8]); //获取城市数据
	}
	
}
