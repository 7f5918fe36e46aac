/*
 * Lets the user pick a city from a local database list and hands the choice back to the caller
 * through setResult with a "cityname" extra. loadCities fills allCities in pinyin-code order,
 * including rows whose cityid is "a", which CityAdapter draws as grey letter headers that a tap
 * ignores. Typing in the query box swaps the list's adapter for search results, and clearing it
 * restores the full-list adapter. The refresh icon plays a rotation, then starts locating through
 * the app's common utils; the location callbacks write the result or a red error text into the
 * current-city label. Each database query runs between openDB and closeDB on the shared open
 * helper.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.District;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.SolvivoHomeCityDBOpenHelper;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.widget.SideBar;

import java.util.HashMap;
import java.util.List;

/**
 * 选择城市
 * 
 */
public class SelectCityActivity extends BaseActivity implements LocationHelper.LocationListener {
	private static final String TAG = "SelectCityActivity";
	/**
	 * viewState holds one of these two modes; onBackPressed runs its list-restore branch only when
	 * it equals MODE_DISTRICT.
	 */
	private static final int MODE_CITY = 1;
	private static final int MODE_DISTRICT = 2;
	private ListView cityListView;// 城市的ListView
	private TextView backView;// 退回到上一层的textView
	private LinearLayout backLayout;// 返回按钮
	private LinearLayout queryLayout; // 查询区
	private TextView titleView;// 当前页面
	private EditText queryEditText; // 查询编辑框
	private int viewState = 0;// 页面状态（城市或地区）
	private String selectedCityName;
	private String selectedDistrictName;
	/**
	 * First visible row, recorded before leaving the city list so onBackPressed can scroll back to
	 * it.
	 */
	private int savedPosition = 0;// 由地区返回到城市时的位置
	private TextView cityView;// 显示当前的城市
	private ImageView refreshView; // 刷新图像
	private CityDao cityDao;// 操作城市的数据库
	private List<City> allCities;// 所有的城市集合
	private CityAdapter cityAdapter;// 城市的适配器
	/**
	 * Built in the refresh animation's end callback and read by both location callbacks, so it
	 * exists before either callback can run.
	 */
	private SpannableString errorText;// 定位失败的字符串拼接,为了改变字体颜色
	/**
	 * Non-null only after a refresh has run, which also registered this activity as a location
	 * listener; onDestroy relies on that pairing.
	 */
	protected Dialog loadingDialog;
	private DistrictAdapter districtAdapter;// 地区的适配器
	private List<District> districts;// 地区的集合
	private DistrictDao districtDao;
	private SideBar sideBar;// 侧边栏
	private String city;

	/** 屏幕高度 */
	private int screenHeight;
	/** 侧边栏与屏幕下端的偏移量 */
	private int sideBarOffset;

	/** 搜索结果 */
	private List<City> searchResults;
	/** 城市列表中首字母分组项的数量 */
	private int headerCount;
	private String pendingCityName;
	private HashMap<String, String> cityMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_layout);
		// Must run before the adapter is created at the next step, because CityAdapter wraps
		// allCities.
		loadCities();

		cityListView = (ListView) findViewById(R.id.lv_select_city);// 绑定Id
		backView = (TextView) findViewById(R.id.tv_select_city_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_select_city_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		cityView = (TextView) findViewById(R.id.tv_city);
		refreshView = (ImageView) findViewById(R.id.iv_shuaxin);
		queryLayout = (LinearLayout) findViewById(R.id.ll_city_condition_query);
		queryEditText = (EditText) findViewById(R.id.et_city_condition_query);

		// Kept in a field so the query watcher and onBackPressed can put the full list back after
		// a search.
		cityAdapter = new CityAdapter(allCities);
		cityListView.setAdapter(cityAdapter);
		viewState = MODE_CITY;
		// Must come before setHeightRange below, which needs screenHeight and sideBarOffset.
		initScreenMetrics();
		headerCount = countCityHeaders();

		sideBar.setListView(cityListView);
		// The side bar responds only in the bottom sideBarOffset pixels of the screen; with
		// density 2 and a 1920-pixel screen the offset is (int)(105*2+0.5)=210, so the range is
		// 1710 to 1920.
		sideBar.setHeightRange(screenHeight - sideBarOffset, screenHeight);
		// The caller's current city is shown as-is until a location result replaces it.
		city = getIntent().getStringExtra("city");
		cityView.setText(city);
		initListeners();
	}

	/**
	 * 加载所有城市
	 */
	private void loadCities() {
		cityDao = CityDao.getCityDao(getApplicationContext());
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		// Sorted by pinyin code; the result also holds header rows whose cityid is "a", which
		// countCityHeaders counts and the adapter styles.
		allCities = cityDao.queryAllWithFirstChar("pinyincode", false);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	/**
	 * 加载某个城市的所有区
	 * 
	 * @param cityid
	 *            某个城市的ID
	 */
	private void loadDistricts(String cityid) {
		districtDao = DistrictDao.getDistrictDao(mContext);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		districts = districtDao.queryAll(cityid);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	/**
	 * 根据查询条件查询城市
	 * 
	 * @param conditions
	 *            查询条件
	 */
	private void searchCities(String conditions) {
		// Obtains the DAO only if loadCities has not already set it.
		if(cityDao==null){
			cityDao = CityDao.getCityDao(getApplicationContext());
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
	
		// Each call replaces searchResults with the rows matching the whole current query text.
		searchResults = cityDao.queryByConditions("pinyincode", false, conditions);
	
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}

	/**
	 * 计算屏幕高度和一些控件的高度
	 */
	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Converts 105 dp to pixels, adding 0.5 so the int cast rounds to nearest.
		sideBarOffset = (int) (105 * scale + 0.5f);
		screenHeight = wm.getDefaultDisplay().getHeight();

	}

	/**
	 * 计算前面隐藏城市首字母的项的数量
	 */
	private int countCityHeaders() {
		int count = 0;
		for (City item : allCities) {
			if (item.cityid.equals("a")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Wires the current-city label, the refresh icon, the query box, the back area and list taps.
	 */
	private void initListeners() {
		// 标题当前所在的城市单击事件
		cityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label returns its trimmed text, which may be a location result or
				// the text the caller passed in.
				Intent intent = new Intent();
				intent.putExtra("cityname", cityView.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// 刷新动画
		final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.pic_rotate);
		// A linear interpolator keeps the rotation at constant speed.
		LinearInterpolator lin = new LinearInterpolator();

		operatingAnim.setInterpolator(lin);
		refreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshView.startAnimation(operatingAnim);
				// Set on every tap, replacing the previous listener; locating starts only once the
				// animation ends.
				operatingAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						errorText = new SpannableString("定位失败！ ");// 为了改变字体颜色
						// Indices 4 to 5 cover the "！" character in "定位失败！ ", so only it is drawn
						// red.
						errorText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在定位...");
						// Registering before startLocating ensures the result reaches
						// onLocationReceived or onLocationFailed.
						mApp.getCommonUtils().addLocationListener(SelectCityActivity.this);
						mApp.getCommonUtils().startLocating();
					}
				});

			}
		});
		// 选择城市查询框的文字变化监听
		queryEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty query restores the full-list adapter without touching the database.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					searchCities(s.toString());
					if (searchResults == null || searchResults.size() == 0) {
						// With no matches the list gets no adapter and shows no rows.
						cityListView.setAdapter(null);
					} else {
						// A fresh adapter per keystroke; item taps read through getAdapter, so
						// positions map to the search results.
						CityAdapter adapter = new CityAdapter(searchResults);
						cityListView.setAdapter(adapter);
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
		// Routed to this activity's onClick, which turns it into onBackPressed.
		backLayout.setOnClickListener(this);
		// 条目单击事件
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (viewState) {
				case MODE_CITY:
					// Header rows (cityid "a") do nothing on tap.
					if (!((City) cityListView.getAdapter().getItem(position)).cityid.equals("a")) {
						savedPosition = cityListView.getFirstVisiblePosition();
						sideBar.setVisibility(View.GONE);

						selectedCityName = ((City) cityListView.getAdapter().getItem(position)).cityname;

						queryLayout.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("cityname", selectedCityName);
						intent.putExtra("districtname", selectedDistrictName);
						setResult(Activity.RESULT_OK, intent);
						// Hidden before finish so the soft keyboard opened by the query box does
						// not linger.
						hideKeyboard();
						finish();
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// With no focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// Restores the full city list, side bar, title and query area, scrolled back to
		// savedPosition.
		if (viewState == MODE_DISTRICT) {
			sideBar.setVisibility(View.VISIBLE);
			cityListView.setAdapter(cityAdapter);
			cityListView.setSelection(savedPosition);
			viewState = MODE_CITY;
			titleView.setText("切换城市");
			queryLayout.setVisibility(View.VISIBLE);
		} else {
			// In city mode the default back behaviour finishes the activity without a result.
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city_back:
			onBackPressed();
			break;

		default:
			break;
		}
		// Passes the click on so BaseActivity can handle its own views after the back area is
		// checked.
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed only in this branch, matching the refresh path that both created
		// the dialog and registered it.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			mApp.getCommonUtils().removeLocationListener(this);
		}
		super.onDestroy();
	}

	/**
	 * 定位成功
	 */
	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		// loadingDialog is set just before locating starts, so it exists whenever this callback
		// can fire.
		loadingDialog.dismiss();
		// An empty or null city from the locator is shown as the red error text instead.
		if (!StringUtils.isNullOrEmpty(locationInfo.getCity())) {
			cityView.setText(locationInfo.getCity());
		} else {
			cityView.setText(errorText);
		}

	}

	/**
	 * 定位失败
	 */
	@Override
	public void onLocationFailed() {
		loadingDialog.dismiss();
		ToastUtils2.showToast(mContext, "定位失败");
		cityView.setText(errorText);
	}

	/**
	 * 城市的适配器
	 * 
	 * 
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Holds the passed list itself, either allCities or the latest searchResults.
		 */
		List<City> cities;

		public CityAdapter(List<City> cityList) {
			this.cities = cityList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(mContext, R.layout.city_char_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			View rl_tv_city_char = view.findViewById(R.id.rl_tv_city_char);
			tv.setText(cities.get(position).cityname);
			// Header rows are made non-clickable, given a light grey background and grey text;
			// city rows only get wider padding.
			if (cities.get(position).cityid.equals("a")) {
				rl_tv_city_char.setClickable(false);
				rl_tv_city_char.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_char));
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
			} else {
				tv.setPadding(30, 30, 0, 30);
			}

			return view;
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
			// Every row reports id 0; taps use the position instead.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Treats section as a character code and returns the index of the first row whose
			// uppercased pinyin code starts with it, toasting that letter, or -1 if none does; for
			// section 'B' (66) a row with pinyin code "beijing" matches.
			char firstChar;
			int i;
			for (i = 0; i < cities.size(); i++) {
				String str = cities.get(i).pinyincode;
				firstChar = str.toUpperCase().charAt(0);
				if (firstChar == section) {
					ToastUtils2.showToast(mContext, " " + str.toUpperCase().substring(0, 1));
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position maps to section 0.
			return 0;
		}

	}

	/**
	 * 地区的适配器
	 * 
	 * 
	 */
	private class DistrictAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(mContext, R.layout.city_char_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			tv.setText(districts.get(position).districtname);
			tv.setPadding(30, 30, 0, 30);
			return view;
		}

		@Override
		public int getCount() {
			return districts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
