/*
 * Shows a searchable list of cities from the local city database, with a row for the located city
 * that the location callbacks fill in, and returns the picked city name to the caller as the
 * activity result. onCreate starts locating, builds cityList, binds it to the ListView and
 * SideBar, and wires the search box. onLocationReceived and onLocationFailed rebuild cityList and
 * set locationSucceeded and cityMatched. The row click handler in CityAdapter reads those flags to
 * decide whether a click finishes with a result or only shows a toast. Typing swaps in an adapter
 * over database search results, and clearing the box restores the full list.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换城市
 * 
 */
public class ChangeCityActivity extends BaseActivity implements LocationHelper.LocationListener {
	private static final String LOG_TAG = "SelectCityActivity";
	private static final int defaultCityType = 0;
	private static final int maxCityType = 2;

	private EditText searchEditText;
	private ListView cityListView;
	private SideBar sideBar;
	private CityAdapter cityAdapter;
	private int listPosition = 0;// 右侧选定到ListView的Position
	/**
	 * The full-list adapter holds this list. loadCityList refills it in place, so each reload
	 * shows after notifyDataSetChanged.
	 */
	private List<City> cityList = new ArrayList<City>();
	/**
	 * Each search replaces this list, and the search box then builds a new adapter around it.
	 */
	private List<City> searchResultList = new ArrayList<City>();
	private GeocoderCity geocoderCity;
	/**
	 * Read by the row click handler. It is set true when a located city name arrives and false
	 * when location fails or returns no city.
	 */
	private boolean locationSucceeded = false;
	/**
	 * True when the located city is in the database. With locationSucceeded, it decides whether
	 * clicking the located row finishes or only shows a toast.
	 */
	private boolean cityMatched = false;

	private CityDao cityDao;// 加载城市列表信息

	private String selectedCityName;
	private String selectedDistrictName;
	private int screenHeight;
	private int sideBarOffset;
	/**
	 * Created in startLocating and dismissed by both location callbacks, so those callbacks rely
	 * on startLocating having run first.
	 */
	private Dialog locatingDialog;// 定位时显示的对话
	/**
	 * Read by GeocodeTask to build its location parameter.
	 */
	double latitude;
	double longitude;

	/**
	 * Only changes the title in this class.
	 */
	private boolean isRegister;//注册流程进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.changecity_layout);

		// Defaults to false when the caller sends no "isregister" extra.
		isRegister = getIntent().getBooleanExtra("isregister", false);
		if (isRegister) {
			setTitle("选择服务城市");
		} else {
			setTitle("切换城市");
		}

		setLeft1("返回");

		initViews();
		// Locating starts before the list exists. The list is first built with an empty located
		// name, and a later location callback rebuilds it.
		startLocating();
		loadCityList("");
		// The adapter wraps cityList itself rather than a copy, so later loadCityList calls show
		// through notifyDataSetChanged.
		cityAdapter = new CityAdapter(cityList);
		cityListView.setAdapter(cityAdapter);
		listPosition = 0;

		// This must run before setHeightRange, which reads screenHeight and sideBarOffset.
		initScreenMetrics();
		sideBar.setListView(cityListView);
		// The SideBar is limited to the bottom strip of the screen. For example, at density 2 on a
		// 1920 px screen the offset is 210, so the range is 1710 to 1920.
		sideBar.setHeightRange(screenHeight - sideBarOffset, screenHeight);
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addLocationListener in startLocating, so location results no longer call into
		// this activity once it is destroyed.
		mApp.getCommonUtils().removeLocationListener(this);
		super.onDestroy();
	}

	private void initViews() {
		searchEditText = (EditText) findViewById(R.id.et_city_change);
		cityListView = (ListView) findViewById(R.id.lv_change_city);
		sideBar = (SideBar) findViewById(R.id.sideBar_change);
	}

	/**
	 * 加载城市数据并把它放到list里面
	 * */
	private void loadCityList(String cityname) {
		// Every reload rebuilds the list from scratch: a non-clickable header row (cityid "a") at
		// index 0, then the located-city row at index 1, then all database cities. The click logic
		// tells the located row by its pinyincode, as search results have none.
		cityList.clear();
		City city = new City();// 定位城市提示
		city.cityid = "a";
		city.cityname = "定位城市";
		city.pinyincode = "dw";
		cityList.add(city);
		City city01 = new City();// 定位到的城市id先用一个假数据203表示
		city01.cityid = "203";
		city01.cityname = cityname;
		city01.pinyincode = "dingwei";
		cityList.add(city01);
		// Caches the DAO that searchCities and onLocationReceived also use.
		cityDao = CityDao.getCityDao(getApplicationContext());
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();

		// Database cities follow the two fixed rows, so the first database city sits at index 2.
		cityList.addAll(cityDao.queryAllWithFirstChar("pinyincode", false));
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	// 根据搜索框输入的信息筛选信息
	private void searchCities(String conditions) {
		// Creates the DAO if loadCityList has not already done so.
		if (cityDao == null) {
			cityDao = CityDao.getCityDao(getApplicationContext());
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		// If the query throws, searchResultList keeps the result of the previous search.
		try {
			searchResultList = cityDao.queryByConditions("pinyincode", false, conditions);
		} catch (Exception e) {
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	// 获取屏幕分辨率
	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density = dm.density;
		// Converts 105 dp to pixels, rounding to the nearest pixel. At density 1.5 this is
		// (int)(157.5 + 0.5) = 158.
		sideBarOffset = (int) (105 * density + 0.5f);
		screenHeight = wm.getDefaultDisplay().getHeight();
	};

	// 设置控件监听器
	private void setupListeners() {
		// EditText 的 text改变监听事件
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty edit runs a new database search. Search results have no header
				// or located rows, so only their names and the click rules apply to them.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					searchCities(s.toString());// 筛选
					if (searchResultList != null && searchResultList.size() != 0) {
						CityAdapter adapter = new CityAdapter(searchResultList);
						cityListView.setAdapter(adapter);
					} else {
						// A null adapter empties the list while the toast reports that nothing
						// matched.
						cityListView.setAdapter(null);
						ToastUtils2.showToast(mContext, "当前查询结果为空");
					}
				} else {
					// Putting the original adapter back restores the header and located rows.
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
		// ListView 选择监听事件
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row clicks are handled by the listener each row's layout gets in
			// CityAdapter.getView.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city_back:
			onBackPressed();
			break;
		}
		// The base class also receives every click, including the back click.
		super.onClick(v);
	}

	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		locatingDialog.dismiss();
		if (!StringUtils.isNullOrEmpty(locationInfo.getCity())) {
			// 把市替换为空 例如：北京市替换为 北京
			loadCityList(locationInfo.getCity().replace("市", ""));
			// 定位成功; 底下城市里有它才算匹配, 否则点定位城市提示未开通
			locationSucceeded = true;
			// Uses the same stripped name as the located row. cityDao was just assigned by
			// loadCityList.
			cityMatched = cityDao.isHaveCity(locationInfo.getCity().replace("市", ""));
			cityAdapter.notifyDataSetChanged();
		} else {
			locationSucceeded = false;
			// The click handlers compare names against this exact text to treat the located row as
			// empty, so the strings must stay identical.
			loadCityList("无法定位当前城市！");
			cityListView.setFocusable(false);// 让listview失去焦点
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

	/* 定位启动 */
	private void startLocating() {
		// Each call creates a new dialog, because the refresh icon calls this again.
		locatingDialog = ToastUtils2.showLoadingDialog(mContext, "正在定位...");
		mApp.getCommonUtils().addLocationListener(this);
		mApp.getCommonUtils().startLocating();
	}

	/**
	 * 把地址转成城市信息
	 * **/
	private void applyGeocoderCity(GeocoderCity geocodercity) {
		// Called from GeocodeTask.onPostExecute with the parsed address.
		if (StringUtils.isNullOrEmpty(geocodercity.city)) {
			loadCityList("无法定位当前城市！");
			cityListView.setFocusable(false);// 让listview失去焦点
			cityAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < cityList.size(); i++) {
				// Here cityMatched is only ever set to true, never reset, and the loop scans the list
				// before it is reloaded. A city name matches when appending "市" gives the
				// geocoder's city name.
				if (geocodercity.city.equals(cityList.get(i).cityname + "市")) {
					cityMatched = true;
				}
			}
			// The list is reloaded after the match scan, so the scan sees the previous list.
			loadCityList(geocodercity.city.replace("市", ""));
			cityAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 请求地址信息
	 * **/
	private class GeocodeTask extends AsyncTask<Void, Void, String> {

		/**
		 * The dialog is created when the task object is built, and onPreExecute shows it again.
		 */
		Dialog loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在定位...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);
			} else {
				map.put("location", longitude + "," + latitude);
			}
			// A request failure leaves str null, which onPostExecute handles in its else branch.
			try {
				str = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result != null) {
				try {
					// The flag is set before parsing, so it stays true if parsing throws.
					locationSucceeded = true;
					// Reads the "addressComponent" object of the response into a GeocoderCity.
					GeocoderCity geocodercity = JsonParser2.parseBean(result, "addressComponent", GeocoderCity.class);
					geocoderCity = geocodercity; // 城市信息
					LogUtils.debug("----定位城市", geocoderCity.toString());
					applyGeocoderCity(geocodercity);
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
	 * 城市适配器
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {
		List<City> cities;

		/**
		 * Keeps the caller's list reference, so changes to that list appear on the next redraw.
		 */
		public CityAdapter(List<City> cities) {
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each row's
			// listeners bind only its own position.
			View view = View.inflate(mContext, R.layout.changecityitem_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			final RelativeLayout rl_tv_city_char = (RelativeLayout) view.findViewById(R.id.rl_tv_city_char);
			final ImageView btn_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
			tv.setText(cities.get(position).cityname);
			// 在所能操作的城市取值状态下，定点“定点城市”字段，实现如下效果：
			if (cities.get(position).cityid.equals("a")) {
				// 1、选中“定位城市”无效；
				rl_tv_city_char.setClickable(false);
				// 2、其余有效。
				// 退化为正常的listitem；
				rl_tv_city_char.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_char));
				// Padding values are in pixels, not dp.
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
				btn_refresh.setVisibility(View.GONE);
			} else {
				tv.setPadding(30, 30, 0, 30);
				// Only the located row, known by pinyincode "dingwei", shows the refresh icon.
				if ("dingwei".equals(cities.get(position).pinyincode)) {
					btn_refresh.setVisibility(View.VISIBLE);
				} else {
					btn_refresh.setVisibility(View.GONE);
				}
			}

			// ListItem 点击事件
			rl_tv_city_char.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Decides what a click does. The header row does nothing. If location
					// succeeded and matched, any row finishes. If it succeeded without a match,
					// the located row only toasts and the other rows finish. If location failed,
					// any row except the failure label finishes.
					if (((City) cityListView.getAdapter().getItem(position)).cityid.equals("a")) {
						rl_tv_city_char.setClickable(false);
					} else if (locationSucceeded) {
						// 定位成功
						if (cityMatched) {
							// 底下城市匹配
							sideBar.setVisibility(View.GONE);
							// 当有些地区名取消了市这个字。
							if (cities.get(position).cityname.contains("市")) {
								// Keeps the text before the first 市, so 北京市 gives 北京. Names
								// without 市 pass through unchanged.
								selectedCityName = cities.get(position).cityname.substring(0, cities.get(position).cityname
										.indexOf("市"));
							} else {
								selectedCityName = cities.get(position).cityname;
							}
							Intent intent = new Intent();
							// The caller reads the picked city from the "cityname" extra together
							// with RESULT_OK.
							intent.putExtra("cityname", selectedCityName);
							intent.putExtra("districtname", selectedDistrictName);
							setResult(Activity.RESULT_OK, intent);
							// Hides the keyboard before finishing, since the search box may still
							// have focus.
							hideKeyboard();
							finish();
						} else {
							// 底下城市没有匹配的
							if ("dingwei".equals(cities.get(position).pinyincode)) {
								// No toast appears when the located row holds only the failure
								// label.
								if (!"无法定位当前城市！".equals(cities.get(position).cityname)) {
									ToastUtils2.showToast(ChangeCityActivity.this, "当前定位城市未开通此功能");
								}
							} else {
								sideBar.setVisibility(View.GONE);
								// 当有些地区名取消了市这个字。
								if (cities.get(position).cityname.contains("市")) {
									selectedCityName = cities.get(position).cityname.substring(0,cities.get(position).cityname
													.indexOf("市"));
								} else {
									selectedCityName = cities.get(position).cityname;
								}
								Intent intent = new Intent();
								intent.putExtra("cityname", selectedCityName);
								intent.putExtra("districtname", selectedDistrictName);
								setResult(Activity.RESULT_OK, intent);
								hideKeyboard();
								finish();
							}

						}
					} else {
						// 定位未成功
						if (!"无法定位当前城市！".equals(cities.get(position).cityname)) {
							sideBar.setVisibility(View.GONE);
							// 当有些地区名取消了市这个字。
							if (cities.get(position).cityname.contains("市")) {
								selectedCityName = cities.get(position).cityname.substring(0, cities.get(position).cityname
										.indexOf("市"));
							} else {
								selectedCityName = cities.get(position).cityname;
							}
							Intent intent = new Intent();
							intent.putExtra("cityname", selectedCityName);
							intent.putExtra("districtname", selectedDistrictName);
							setResult(Activity.RESULT_OK, intent);
							hideKeyboard();
							finish();
						}

					}
				}
			});

			// 定位logo的旋转动画
			final Animation operatingAnim = AnimationUtils.loadAnimation(ChangeCityActivity.this, R.anim.pic_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);

			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_refresh.startAnimation(operatingAnim);
					// The listener is attached while the animation runs, so locating restarts only
					// when the rotation ends.
					operatingAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Shows a new locating dialog and registers for location results
							// again.
							startLocating();
						}
					});
				}
			});
			return view;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Compares the upper-case first letter of each pinyincode with section as a character
			// code. For example, section 'D' (68) first matches the header row "dw" at index 0. It
			// returns -1 when no city starts with that letter.
			for (int i = 0; i < cities.size(); i++) {
				String pinyin = cities.get(i).pinyincode;
				char firstChar = pinyin.toUpperCase().charAt(0);
				if (firstChar == section) {
					ToastUtils2.showToast(mContext, " " + pinyin.toUpperCase().substring(0, 1));
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}
	}
}
