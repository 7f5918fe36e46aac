/*
 * Lets the user pick a city from an alphabetised list read from the local city database, narrow it
 * by typed text, or take the shown location text, and returns the choice as a "cityname" extra
 * with RESULT_OK. onCreate loads the cities before building the adapter. Rows whose cityid is "a"
 * act as letter headings: they are drawn grey and ignored on click. The refresh button plays a
 * spin animation, and when it ends the activity registers itself as the location callback and
 * starts locating. The success and failure callbacks then dismiss the progress dialog and update
 * the location text.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.jc.widget.SideBar;

import java.util.HashMap;
import java.util.List;

/**
 * 切换城市
 */
public class SelectCityActivity extends BaseActivity implements LocationHelper.LocationCallback{
	private ListView cityListView;
	private TextView backText;
	private LinearLayout backLayout;
	private EditText queryEditText;
	private String cityName;
	private String districtName;
	private String currentCity;
	private List<City> cities;
	private CityDao cityDao;
	private CityAdapter cityAdapter;
	private List<District> districts;
	private DistrictDao districtDao;
	private DistrictAdapter districtAdapter;
	private List<City> searchResults;
	private TextView titleText;
	private int screenHeight;
	private int headerCount;
	private TextView locationText;
	private ImageView refreshButton;
	private SpannableString failureText;
	private static final String TAG="SelectCityActivity";
	private String pendingCityCode;
	private int listOffset;
	private static final int STATE_CITIES = 1;
	private static final int STATE_DISTRICTS = 2;
	/**
	 * Stays 0 until onCreate sets STATE_CITIES. Item clicks act only in STATE_CITIES, and back
	 * restores the city list only in STATE_DISTRICTS.
	 */
	private int state = 0;
	private SideBar sideBar;
	private HashMap<String, String> cityMap;
	private LinearLayout conditionLayout;
	/**
	 * First visible row, recorded when a city is tapped and passed to setSelection by
	 * onBackPressed.
	 */
	private int savedPosition=0;
	/**定位时的进度框*/
	protected Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.select_city_layout);
		//先从数据库中读取城市名等信息
		loadCities();
		//首先初始化控件
		cityListView = (ListView) findViewById(R.id.lv_select_city);
		backText = (TextView) findViewById(R.id.tv_select_city_back);
		backLayout= (LinearLayout) findViewById(R.id.ll_select_city_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		locationText=(TextView) findViewById(R.id.tv_city);
	    refreshButton=(ImageView) findViewById(R.id.iv_shuaxin);
		conditionLayout = (LinearLayout) findViewById(R.id.ll_city_condition_query);
		queryEditText = (EditText) findViewById(R.id.et_city_condition_query);
		// The adapter wraps the list loaded by loadCities above, so that call must come first or
		// the adapter gets null.
		cityAdapter = new CityAdapter(cities);
		cityListView.setAdapter(cityAdapter);
		state = STATE_CITIES;
		//获取屏幕的高度
		initScreenSize();
		// Number of letter-heading rows, counted once from the full city list.
		headerCount = countHeaderItems();
		sideBar.setListView(cityListView);
		// The side bar's active range is the strip from the list header's bottom down to the
		// screen bottom. For example, with density 2 and height 1920 it is 1710 to 1920 px.
		sideBar.setHeightRange(screenHeight - listOffset, screenHeight);
		// City passed in by the caller; it stays shown until a location result replaces it.
		currentCity = getIntent().getStringExtra("city");
		locationText.setText(currentCity);
		setListeners();
		

	}
	/**
	 * Each database read in this class opens the shared helper, runs one DAO query and closes it
	 * again, so no connection stays open between calls.
	 */
	private void loadCities() {
		cityDao = CityDao.getCityDao(getApplicationContext());
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		// Sorted by "pinyincode". The result includes the cityid "a" heading rows that the adapter
		// and click handler treat specially.
		cities = cityDao.queryAllWithFirstChar("pinyincode", false);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}
	 
	private void loadDistricts(String cityid) {
		districtDao = DistrictDao.getDistrictDao(mContext);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		districts = districtDao.queryAll(cityid);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}
	
	/**
	 * Results land in searchResults, which may be null or empty. The text watcher handles both
	 * cases by clearing the list.
	 */
	private void searchCities(String conditions) {
		if(cityDao == null){
			cityDao = CityDao.getCityDao(getApplicationContext());
		}
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		searchResults=cityDao.queryByConditions("pinyincode", false, conditions);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
	}
	
	private void initScreenSize() {
		WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density=dm.density;
		// Converts the 105 dp header height to pixels, rounding to nearest. For example, density
		// 1.5 gives 157.5 + 0.5, which is 158 px.
		listOffset = (int) (105*density + 0.5f); //listview头部布局的真实px
		screenHeight=wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Walks every loaded city and counts those whose cityid is "a", the heading marker.
	 */
	private int countHeaderItems() {
		int a_NumInCities = 0;
		//遍历遇到cityid为a的字母标题项则加一
		for (City city : cities) {
			if (city.cityid.equals("a")) {
				a_NumInCities++;
			}
		}
		return a_NumInCities;
	}
	private void setListeners() {
		// Returns whatever the location text currently shows, trimmed. That may be the passed-in
		// city, a located city or the failure message.
		locationText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cityname", locationText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		/*
		 * 列表按钮旋转动画
		 */
		final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.pic_rotate);  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);  
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					refreshButton.startAnimation(operatingAnim);
					// The listener is attached on each click, replacing the previous one. It is in
					// place before the animation ends, so its onAnimationEnd still runs.
					operatingAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Built before locating starts so both callbacks can show it. The span
							// colours only the character at index 4.
							failureText = new SpannableString("定位失败！ ");
							failureText.setSpan(new ForegroundColorSpan(Color.RED), 4, 5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //textview显示字体不同颜色
							progressDialog = ToastUtils.showProgressDialog(mContext, "正在定位...");
							// Registering before startLocation ensures the result reaches this
							// activity. onDestroy clears the registration.
							mApp.getCacheHelper().setLocationCallback(SelectCityActivity.this);// 注册定位
							mApp.getCacheHelper().startLocation();// 执行定位
						}

						});
					}
				}
		);
		queryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty change runs a fresh database search. Clearing the text restores
				// the full adapter, headings included.
				if (!StringUtils
						.isNullOrEmpty(s.toString())) {
					searchCities(s.toString());
					if (searchResults == null
							|| searchResults.size() == 0) {
						// With no match the list is emptied by removing its adapter.
						cityListView.setAdapter(null);
					} else {
						CityAdapter adapter = new CityAdapter(
								searchResults);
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
		backLayout.setOnClickListener(this);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (state) {
				case STATE_CITIES:
					// Reads through the list's current adapter, so positions map correctly whether
					// the full list or search results are shown. Heading rows fall through without
					// action.
					if (!((City) cityListView.getAdapter().getItem(position)).cityid.equals("a")) {// 不是字母标题项
					savedPosition = cityListView.getFirstVisiblePosition();
					sideBar.setVisibility(View.GONE);
					cityName = ((City) cityListView.getAdapter().getItem(position)).cityname;
						conditionLayout.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("cityname", cityName);
						intent.putExtra("districtname", districtName);
						setResult(RESULT_OK, intent);
						// Hides the keyboard before finishing so it does not stay open over the
						// returning screen.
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
	/** 隐藏输入法 */
	private void hideKeyboard() {
		// Without a focused view there is no window token, so nothing is hidden.
		if(getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	
	@Override
	public void onBackPressed() {
		// In the district state, back returns to the city list at the saved scroll position
		// instead of closing the screen.
		if (state == STATE_DISTRICTS) {
			sideBar.setVisibility(View.VISIBLE);
			cityListView.setAdapter(cityAdapter);
			cityListView.setSelection(savedPosition);
			state = STATE_CITIES;
			titleText.setText("切换城市");
			conditionLayout.setVisibility(View.VISIBLE);
		} else {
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
		// The base class handles the click after this class's own cases.
		super.onClick(v);
	}
	

	private class CityAdapter extends BaseAdapter implements SectionIndexer {
		List<City> cities;

		public CityAdapter(List<City> cityList) {
			cities = cityList;
		}

		/**
		 * Inflates a new row on every call without reusing convertView. Heading rows get a grey,
		 * non-clickable background with small padding; city rows get wider text padding.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(mContext, R.layout.city_char_layout, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_city_char);
			View rl_tv_city_char=convertView.findViewById(R.id.rl_tv_city_char);
			tv.setText(cities.get(position).cityname);
			if (cities.get(position).cityid.equals("a")) {
				rl_tv_city_char.setClickable(false);
				rl_tv_city_char.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_char));
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
			}else{
				tv.setPadding(30, 30, 0, 30);
			}
			return convertView;
		}

		public int getCount() {
			return cities.size();
		}

		public Object getItem(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Returns the first index whose pinyincode starts, in upper case, with the character
			// whose code equals sectionIndex, and toasts that letter. For example, 66 matches the
			// first "B…" city. It returns -1 when there is no match.
			for (int i = 0; i < cities.size(); i++) {
				String l = cities.get(i).pinyincode;
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
									ToastUtils.showToast(mContext, " "+l.toUpperCase().substring(0, 1));
									return i;
									}
							}
							return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	/**
	 * Reads the activity's districts field, so loadDistricts must run before this adapter is
	 * shown. getItem gives null, so rows carry no item object.
	 */
	private class DistrictAdapter extends BaseAdapter {
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(mContext, R.layout.city_char_layout, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_city_char);
			tv.setText(districts.get(position).districtname);
			tv.setPadding(30, 30, 0, 30);
			return convertView;
		}

		public int getCount() {
			return districts.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	}
	@Override
	protected void onDestroy() {
		// A non-null dialog means locating was started, so only then is the callback unregistered.
		if (progressDialog != null) {
			progressDialog.dismiss();
			mApp.getCacheHelper().setLocationCallback(null);
		}
		super.onDestroy();
	}
	/**
	 * 定位结果回调函数：定位成功
	 */
	@Override
	public void onLocationSuccess(LocationInfo locationInfo) {
		// The dialog is non-null here because the callback is only registered after the dialog is
		// shown.
		progressDialog.dismiss();
		if (!StringUtils.isNullOrEmpty(locationInfo.getCity())){
			locationText.setText(locationInfo.getCity());
		}else{
			// An empty or missing city name is treated like a failure.
			locationText.setText(failureText);
		}
		
	}
	/**
	 * 定位结果回调函数：定位失败
	 */
	@Override
	public void onLocationFailed() {
		progressDialog.dismiss();
		ToastUtils.showToast(mContext, "定位失败");
		locationText.setText(failureText);
	}


}
