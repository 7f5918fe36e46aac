/*
 * Shows a searchable city picker and returns the chosen city name to the caller. The list holds a
 * header row, then the located city, then every city read from the local city table. onCreate
 * starts location through the app's cache helper, with this activity as the callback, and builds
 * the list. The location callbacks rebuild cityList with either the located name or a failure text
 * in the second row, then refresh the shared adapter. Typing swaps in an adapter over database
 * search results, and clearing the box restores the full list. A row tap cuts the name at "市",
 * puts it in the result Intent as "cityname" and finishes, subject to flags set by the location
 * outcome.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.SolvivoHomeCityDBOpenHelper;
import com.solvivo.jc.entity.GeocoderCity;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 */

public class ChangeCityActivity extends BaseActivity implements LocationHelper.LocationCallback {

	private static final String TAG = "SelectCityActivity";

	private static final int FLAG_NONE = 0;
	private static final int FLAG_CHANGE_CITY = 2;

	private EditText searchEditText;
	private ListView cityListView;
	private SideBar sideBar;
	private CityAdapter cityAdapter;

	private int selectedPosition = 0;
	private String selectedCityName;
	private String selectedDistrictName;

	/**
	 * Backs cityAdapter. loadCityList clears and refills this same list object, so the adapter
	 * sees each rebuild after notifyDataSetChanged without being recreated.
	 */
	private List<City> cityList = new ArrayList<City>();
	/**
	 * Replaced by each search. If the query throws, the previous results stay.
	 */
	private List<City> searchResults = new ArrayList<City>(); // 搜索到的城市名集合

	private CityDao cityDao;
	/**
	 * Set by the location callbacks. A row tap reads it to decide whether cityMatchedInList is
	 * consulted.
	 */
	private boolean locationSucceeded = false;
	private Dialog locatingDialog;
	private GeocoderCity geocodedCity;

	// 定位的经纬度
	double latitude;
	double longitude;
	/**
	 * When location succeeded but this is false, tapping the located row only shows a toast
	 * instead of returning it.
	 */
	private boolean cityMatchedInList = false;
	/**
	 * 105 dp converted to pixels in initScreenMetrics. At density 2.0 this is (int)(210 + 0.5) =
	 * 210.
	 */
	private int sideBarOffset;
	private int screenHeight;
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.changecity_layout);
		// The "isregister" extra only chooses the header title.
		isRegister = getIntent().getBooleanExtra("isregister", false);
		if (isRegister) {
			setHeaderTitle("选择服务城市");
		} else {
			setHeaderTitle("切换城市");
		}
		setLeft1("返回");
		initViews();
		// Location starts before the list exists. The empty name passed below fills the located
		// row until a callback reloads the list with a real name or the failure text.
		startLocating();
		loadCityList("");
		// The adapter wraps cityList itself rather than a copy. This is why later loadCityList
		// calls only need notifyDataSetChanged.
		cityAdapter = new CityAdapter(cityList);
		cityListView.setAdapter(cityAdapter);

		selectedPosition = 0;

		initScreenMetrics();
		sideBar.setListView(cityListView);
		// The range covers the bottom sideBarOffset pixels of the screen. For example, a 1920 px
		// screen with a 210 px offset gives 1710 to 1920.
		sideBar.setHeightRange(screenHeight - sideBarOffset, screenHeight);
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the callback that startLocating registered, so the cache helper no longer
		// points at this activity.
		mApp.getCacheHelper().setLocationCallback(null);
		super.onDestroy();
	}

	private void initViews() {
		searchEditText = (EditText) findViewById(R.id.et_city_change);
		cityListView = (ListView) findViewById(R.id.lv_change_city);
		sideBar = (SideBar) findViewById(R.id.sideBar_change);
	}

	/**
	 * 读取所有的城市列表
	 */
	private void loadCityList(String cityname) {
		// The order is fixed. Row 0 is the header, with cityid "a". Row 1 is the located city,
		// with pinyincode "dingwei". The table rows follow. CityAdapter relies on these two
		// markers to style the first two rows and to pick the refresh icon.
		cityList.clear();
		City city = new City();
		city.cityid = "a";
		city.cityname = "定位城市";
		city.pinyincode = "dw";
		cityList.add(city);

		City city01 = new City();
		city01.cityid = "203";
		city01.cityname = cityname;
		city01.pinyincode = "dingwei";
		cityList.add(city01);

		cityDao = CityDao.getCityDao(getApplicationContext());
		// The database is opened only for this query and closed right after it.
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		cityList.addAll(cityDao.queryAllWithFirstChar("pinyincode", false));
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	/**
	 * 查询城市名
	 */
	private void searchCities(String conditions) {
		// Obtains the DAO if loadCityList has not yet set it.
		if(cityDao == null )
		{
			cityDao = CityDao.getCityDao(getApplicationContext());
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		try {
			// Any exception is swallowed, so searchResults keeps whatever the previous search
			// left.
			searchResults = cityDao.queryByConditions("pinyincode", false, conditions);
		} catch (Exception e) {
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();

	}

	/**
	 * 获取屏幕高度并计算侧边栏偏移
	 * 
	 */
	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		sideBarOffset = (int) (105 * density + 0.5f);
		// The raw pixel height of the default display.
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 为搜索框和 单独列表项设置监听
	 */
	private void setListeners() {


		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Non-empty text shows a new adapter over the search results only. Those
					// results lack the header and located rows, so tap handling falls through to
					// the plain-city branches. Empty text puts the full cityAdapter back.
					if (!StringUtils.isNullOrEmpty(s.toString())) {
						searchCities(s.toString());
		
						if (searchResults != null && searchResults.size() != 0) {
							CityAdapter adapter = new CityAdapter(searchResults);
							cityListView.setAdapter(adapter);
						} else {cityListView.setAdapter(null);
							ToastUtils.showToast(mContext, "当前查询结果为空");
						}
					} else {
						cityListView.setAdapter(cityAdapter);
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// The body is empty. Selection is handled by the click listener that getView attaches to
		// each row.
		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {
		// A focused view is needed because its window token is what the soft keyboard is hidden
		// from.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city_back:
			onBackPressed();
			break;
		}
		// Every click is passed on to BaseActivity after the local switch.
		super.onClick(v);
	}

	/**
	 * 定位回调，包含成功或失败的处理
	 */
	
	@Override
	public void onLocationSuccess(LocationInfo locationInfo) {
		// Closes the dialog that startLocating opened.
		locatingDialog.dismiss();
		if (!StringUtils.isNullOrEmpty(locationInfo.getCity())) {
			// Every "市" is removed before the name is shown in row 1. For example, "杭州市" becomes
			// "杭州".
			loadCityList(locationInfo.getCity().replace("市", ""));
			// The located city counts as matched only when the city table holds it.
			locationSucceeded = true;
			cityMatchedInList = cityDao.isHaveCity(locationInfo.getCity().replace("市", ""));
			cityAdapter.notifyDataSetChanged();
		} else {
			locationSucceeded = false;
			loadCityList("无法定位当前城市！");
			// On failure the list is made non-focusable, and row 1 shows the failure text, which
			// row taps then ignore.
			cityListView.setFocusable(false);
			cityAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLocationFailed() {
		locatingDialog.dismiss();
		locationSucceeded = false;
		loadCityList("无法定位当前城市！");
		cityListView.setFocusable(false);
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * 开始定位，并设置定位中的弹出框
	 */
	private void startLocating() {
		// Each call opens a new dialog and overwrites locatingDialog. The refresh icon calls this
		// again after its animation ends.
		locatingDialog = ToastUtils.showProgressDialog(mContext, "正在定位...");
		mApp.getCacheHelper().setLocationCallback(this);
		mApp.getCacheHelper().startLocation();
	}

	/**
	 * 通过坐标向服务器请求城市信息
	 */
	private class GeocodeTask extends AsyncTask<Void, Void, String> {

		/**
		 * The dialog is created when the task object is constructed, and shown in onPreExecute.
		 */
		Dialog progressDialog = ToastUtils.showProgressDialog(mContext, "正在定位...");


	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

	@Override
		protected String doInBackground(Void... params) {
			return requestGeocode(params);
		}

		protected String requestGeocode(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The smaller coordinate goes first. For example, latitude 30 and longitude 120 give
			// "30,120".
			if(latitude<longitude){
			map.put("location", latitude + "," + longitude);
			}
			else{
				map.put("location", longitude + "," + latitude);
			}

			String result = null;
			try {
				// A failed request leaves result null, and onPostExecute then takes its failure
				// branch.
				result = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			

			if (result != null) {
				try {
					locationSucceeded = true;
					// Reads the "addressComponent" part of the response into a GeocoderCity. Parse
					// errors are caught and only printed.
					GeocoderCity geocodercity = JsonParser2.getBean(result,"addressComponent", GeocoderCity.class);
					geocodedCity = geocodercity;
					LogUtils.debug("----定位城市", geocodedCity.toString());
					applyGeocodedCity(geocodercity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				locationSucceeded = false;
				loadCityList("无法定位当前城市！");
				cityAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 判断定位出的城市是否在城市列表中有对应城市，并显示定位出的城市名称
	 * 
	 */
	private void applyGeocodedCity(GeocoderCity geocodercity) {
		if (StringUtils.isNullOrEmpty(geocodercity.city)) {
			loadCityList("无法定位当前城市！");
			cityListView.setFocusable(false);
			cityAdapter.notifyDataSetChanged();
		} else {
			// Each row name plus "市" is compared with the geocoded name, so row "杭州" matches
			// "杭州市". The check runs on the list as it was before the reload below.
			for (int i = 0; i < cityList.size(); i++) {
				if (geocodercity.city.equals(cityList.get(i).cityname + "市")) {
					cityMatchedInList = true;
				}
			}

			loadCityList(geocodercity.city.replace("市", ""));

			cityAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Serves both the full list and search results. Each instance keeps its own list, and click
	 * handling reads names from that list.
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * 数据源
		 */
		List<City> cities;

		public CityAdapter(List<City> cityList1) {
			cities = cityList1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// gets its own new listeners.
			convertView = View.inflate(mContext, R.layout.changecityitem_layout, null);
			final TextView tv = (TextView) convertView.findViewById(R.id.tv_city_char);
			final RelativeLayout rl_tv_city_char = (RelativeLayout) convertView.findViewById(R.id.rl_tv_city_char);
			final ImageView btn_refresh = (ImageView) convertView.findViewById(R.id.iv_refresh);

			tv.setText(cities.get(position).cityname);
			// The header row gets gray styling, a small padding, no refresh icon and no click
			// handling.
			if (cities.get(position).cityid.equals("a")) {
				rl_tv_city_char.setClickable(false);
				rl_tv_city_char.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_char));
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
				btn_refresh.setVisibility(View.GONE);
			} else {
				tv.setPadding(30, 30, 0, 30);

				// Only the located row, marked by pinyincode "dingwei", shows the refresh icon.
				if ("dingwei".equals(cities.get(position).pinyincode)) {
					btn_refresh.setVisibility(View.VISIBLE);
				} else {
					btn_refresh.setVisibility(View.GONE);
				}
			}

			rl_tv_city_char.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read through the ListView's current adapter, so header detection
					// follows whichever list is on screen.
					if (((City) cityListView.getAdapter().getItem(position)).cityid.equals("a")) {
						rl_tv_city_char.setClickable(false);
					} else {
						if (locationSucceeded) {
							if (cityMatchedInList) {
								sideBar.setVisibility(sideBar.GONE);
								//定位到城市后，点击定位到的城市获得城市名称
								if (cities.get(position).cityname.contains("市")) {
									// Keeps the text before the first "市". For example, "杭州市"
									// becomes "杭州". Names without it are used whole.
									selectedCityName = cities.get(position).cityname.substring(0, cities
											.get(position).cityname.indexOf("市"));
								} else {
									selectedCityName = cities.get(position).cityname;
								}

								Intent intent = new Intent();
								intent.putExtra("cityname", selectedCityName);
								intent.putExtra("districtname", selectedDistrictName);
								ChangeCityActivity.this.setResult(Activity.RESULT_OK, intent);
								hideKeyboard();
								ChangeCityActivity.this.finish();

							} else {
								// With a located city not in the list, choosing the located row
								// (told by its pinyincode, as search results have none) only shows
								// a toast. Other rows are still selectable.
								if ("dingwei".equals(cities.get(position).pinyincode)) {
									// The failure text row does nothing when tapped.
									if (!"无法定位当前城市！".equals(cities.get(position).cityname)) {
										ToastUtils.showToast(ChangeCityActivity.this, "当前定位城市未开通此功能");
									}
								} else {
									sideBar.setVisibility(sideBar.GONE);
									if (cities.get(position).cityname.contains("市")) {
										selectedCityName = cities.get(position).cityname.substring(0, cities
												.get(position).cityname.indexOf("市"));
									} else {
										selectedCityName = cities.get(position).cityname;
									}

									Intent intent = new Intent();
									intent.putExtra("cityname", selectedCityName);
									intent.putExtra("districtname", selectedDistrictName);
									ChangeCityActivity.this.setResult(Activity.RESULT_OK, intent);
									hideKeyboard();
									ChangeCityActivity.this.finish();
								}
							}
						} else {
							// Without a located city, any row except the failure text can be
							// chosen.
							if (!"无法定位当前城市！".equals(cities.get(position).cityname)) {
								sideBar.setVisibility(sideBar.GONE);
								if (cities.get(position).cityname.contains("市")) {
									selectedCityName = cities.get(position).cityname.substring(0, cities
											.get(position).cityname.indexOf("市"));
								} else {
									selectedCityName = cities.get(position).cityname;
								}

								Intent intent = new Intent();
								intent.putExtra("cityname", selectedCityName);
								intent.putExtra("districtname", selectedDistrictName);
								ChangeCityActivity.this.setResult(Activity.RESULT_OK, intent);
								hideKeyboard();
								ChangeCityActivity.this.finish();
							}
						}
					}
				}
			});

			// The rotation is loaded per row and runs with a linear interpolator, giving a
			// constant spin speed.
			final Animation operatingAnim = AnimationUtils.loadAnimation(ChangeCityActivity.this, R.anim.pic_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);

			btn_refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btn_refresh.startAnimation(operatingAnim);
					// When the spin ends, location is started again, which opens a new dialog and
					// later reloads the list through the callbacks.
					operatingAnim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							startLocating();

						}
					});
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position); // 返回城市项
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		/**
		 * 获取字母索引的位置
		 */
		@Override
		public int getPositionForSection(int section) {
			// Returns the first row whose uppercased pinyin begins with the given char code. For
			// example, section 72 ('H') matches "hangzhou". The header's "dw" answers 'D' and the
			// located row's "dingwei" also starts with 'D'. A toast shows the letter, and -1 means
			// no row starts with it.
			for (int i = 0; i < cities.size(); i++) {
				String pinyin = cities.get(i).pinyincode;
				int value = pinyin.toUpperCase().charAt(0);
				if (value == section) {
					ToastUtils.showToast(mContext, " " + pinyin.toUpperCase().substring(0, 1));
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}
}
