/*
 * Shows a searchable province list for choosing either a native place or a service city, and
 * returns the choice to the caller. onCreate loads every province from the province database in
 * pinyin order and attaches a SideBar letter index to the list. It also sets the title from the
 * "activityid" extra, where 5 means service city. Each keystroke in the search box re-queries the
 * database and swaps in a new adapter, and clearing the box restores the default one. Rows whose
 * provinceid is "a" are gray letter headers that cannot be picked. A tap on any other row returns
 * cityname, cityID and districtname with RESULT_OK and finishes.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;
import com.solvivo.jc.db.SolvivoHomeProvinceDBOpenHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.SideBar;

import java.util.List;

/**
 * 提供籍贯，签约城市选择界面
 *
 */
public class SelectProvinceActivity extends BaseActivity {

	/** 请求服务城市 */
	private static final int REQUEST_SERVICE_CITY = 5;

	private static final String TAG = "SelectProvinceActivity";
	private static final int STATE_PROVINCE = 1;
	private static final int STATE_CITY = 2;
	/**
	 * Chooses the branch taken by the item-click and back handlers; onCreate sets it to
	 * STATE_PROVINCE before any listener is attached.
	 */
	private int currentState = 0;

	/**
	 * Side bar height in pixels, computed from 105dp in readWindowMetrics.
	 */
	private int sideBarOffset;
	private int screenHeight;
	private int headerCount;

	/**省份列表*/
	private List<Province> allProvinces;
	private List<Province> searchResults;

	private ListView provinceListView;
	private TextView titleView;
	private TextView backTextView;
	private LinearLayout backLayout;
	private LinearLayout locationLayout;

	private ProvinceAdapter defaultAdapter;

	private String selectedCityName;
	private String selectedCityId;
	private String selectedDistrictName;

	private SideBar sideBar;

	private ProvinceDao provinceDao;
	private LinearLayout conditionLayout;
	private EditText searchEdit;
	 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_layout);
		// Runs before any view setup, because the default adapter and countHeaders both read
		// allProvinces.
		loadProvinces();
		// Defaults to -1 when the extra is absent, which falls through to the native-place title.
		int fromActivityID = getIntent().getIntExtra("activityid", -1);
		provinceListView = (ListView) findViewById(R.id.lv_select_city);
		backTextView = (TextView)findViewById(R.id.tv_select_city_back);
		backLayout = (LinearLayout) findViewById(R.id.ll_select_city_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		if(fromActivityID == REQUEST_SERVICE_CITY){
			titleView.setText("选择服务城市");
		}else{
			titleView.setText("选择籍贯");
		}
		
		locationLayout = (LinearLayout) findViewById(R.id.ll_dingwei);
		
		sideBar = (SideBar) findViewById(R.id.sideBar);
		conditionLayout = (LinearLayout) findViewById(R.id.ll_city_condition_query);
		searchEdit = (EditText) findViewById(R.id.et_city_condition_query);
		conditionLayout.setVisibility(View.VISIBLE);
		searchEdit.setHint("输入省份名进行搜索");
		
		locationLayout.setVisibility(View.GONE);
		
		defaultAdapter = new ProvinceAdapter(allProvinces);
		provinceListView.setAdapter(defaultAdapter);
		currentState = STATE_PROVINCE;

		readWindowMetrics();
		headerCount = countHeaders();
		sideBar.setListView(provinceListView);
		// Passes the band from screenHeight minus sideBarOffset up to screenHeight. For example,
		// at density 2.0 on a 1920-pixel display the offset is 210, so the band runs from 1710 to
		// 1920.
		sideBar.setHeightRange(screenHeight - sideBarOffset, screenHeight);

		setupListeners();
	}

	/**
	 * 从数据库加载全部省份，按拼音排序
	 */
	private void loadProvinces() {
		provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
		// The helper's database is opened only around the query and closed again straight after
		// it.
		SolvivoHomeProvinceDBOpenHelper.getInstance(context).openDB();
		allProvinces = provinceDao.queryAllWithFirstChar("pinyincode", false);
		SolvivoHomeProvinceDBOpenHelper.getInstance(context).closeDB();
	}
	private void queryProvincesByCondition(String conditions){
		if (provinceDao == null) {
			provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
		}
		
		SolvivoHomeProvinceDBOpenHelper.getInstance(context).openDB();
		// Results go into the searchResults field, which onTextChanged reads right after this call
		// returns.
		searchResults = provinceDao.queryByConditions("pinyincode", false, conditions);
		SolvivoHomeProvinceDBOpenHelper.getInstance(context).closeDB();
	}
	/**
	 * 获取屏幕的高度和side bar纵向偏移量
	 */
	private void readWindowMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 105dp to pixels and rounds by adding 0.5 before truncating: density 1.5 gives
		// 157.5 + 0.5 = 158, and density 3.0 gives 315.5, which truncates to 315.
		sideBarOffset = (int) (105 * scale + 0.5f);
		Display defaultDisplay = wm.getDefaultDisplay();
		screenHeight = defaultDisplay.getHeight();
	}

	private int countHeaders() {
		int headerCount = 0;
		for (Province city : allProvinces) {
			// Header rows are recognised only by provinceid "a", so every entry needs a non-null
			// provinceid.
			if (city.provinceid.equals("a"))
				headerCount++;
		}
		return headerCount;
	}

	/**
	 * 绑定事件处理
	 */
	private void setupListeners() {
		
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Non-empty text runs a new database query on every change, while empty text
				// reattaches defaultAdapter to restore the full list with its headers.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					queryProvincesByCondition(s.toString());
					if(searchResults == null || searchResults.size() == 0){
						// With no matches the list is emptied instead of keeping the previous
						// results on screen.
						provinceListView.setAdapter(null);
						return;
					}
					ProvinceAdapter searchAdapter = new ProvinceAdapter(searchResults);
					provinceListView.setAdapter(searchAdapter);
				}else{
					
					provinceListView.setAdapter(defaultAdapter);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The back row goes to this activity's onClick, which turns it into onBackPressed.
		backLayout.setOnClickListener(this);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (currentState) {
				case STATE_PROVINCE:
					// The tapped item is read from whichever adapter is currently set, so taps
					// work on both the full list and search results, and header rows are ignored.
					if (((Province) (provinceListView.getAdapter()
							.getItem(position))).provinceid.equals("a"))
						break;
					// Saved for onBackPressed to restore the scroll position of the full list.
					savedScrollPosition = provinceListView.getFirstVisiblePosition();
					sideBar.setVisibility(View.GONE);
					selectedCityName = ((Province) (provinceListView
							.getAdapter().getItem(position))).cityname;
					selectedCityId = ((Province) (provinceListView
							.getAdapter().getItem(position))).provinceid;
					conditionLayout.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("cityname", selectedCityName);
					intent.putExtra("cityID", selectedCityId);
					intent.putExtra("districtname", selectedDistrictName);
					
					setResult(RESULT_OK, intent);
					// The keyboard is hidden before finishing so it does not stay open over the
					// caller.
					hideSoftKeyboard();
					finish();
				}

			}

			
		});
	}
	
	/** 隐藏软键盘 **/
	private void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private int savedScrollPosition = 0;
	@Override
	public void onBackPressed() {
		
		// In the city state, back restores the full list, its scroll position, the side bar, the
		// search bar and a new title; in any other state it closes the screen as usual.
		if (this.currentState == STATE_CITY) {
			this.sideBar.setVisibility(View.VISIBLE);
			provinceListView.setAdapter(defaultAdapter);
			provinceListView.setSelection(savedScrollPosition);
			this.currentState = STATE_PROVINCE;
			titleView.setText("切换省份");
			conditionLayout.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 适配器
	 * 
	 */
	 private class ProvinceAdapter extends BaseAdapter implements SectionIndexer{
		 List<Province> provinces;

		public ProvinceAdapter(List<Province> provinces){
			this.provinces = provinces;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.city_char_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			View rl_tv_city_char = view.findViewById(R.id.rl_tv_city_char);
			tv.setText(provinces.get(position).cityname);
			// Header rows get a gray background, gray text, smaller padding and are made
			// non-clickable, while normal rows only get text padding.
			if(provinces.get(position).provinceid.equals("a")){
				rl_tv_city_char.setClickable(false);
				rl_tv_city_char.setBackgroundColor(context.getResources().getColor(R.color.light_gray_char));
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(context.getResources().getColor(R.color.gray));
			}else{
				tv.setPadding(30, 30, 0, 30);//左上右下padding
			}
			
			return view;
		}
		@Override
		public int getCount() {
			return provinces.size();
		}
		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		@Override
		public Object[] getSections() {
			// Supplies no section objects; getPositionForSection treats its argument as a
			// character code rather than as an index.
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			
			// Scans linearly for the first entry whose uppercased pinyin starts with that
			// character. For example, section 71 ('G') matches the first pinyincode beginning with
			// g or G, toasts "G" and returns that index, or -1 if nothing matches. An empty
			// pinyincode throws at charAt.
			for (int i = 0; i < provinces.size(); i++) {
				String l = provinces.get(i).pinyincode;
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					ToastUtils.showToast(context, " " + l.toUpperCase().substring(0, 1));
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

	@Override
	public void onClick(View v) {
		// Handles the back row itself and still passes every click on to the base class
		// afterwards.
		switch (v.getId()) {
		case R.id.ll_select_city_back:
			onBackPressed();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	
}
