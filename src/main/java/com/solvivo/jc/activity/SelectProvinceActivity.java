/*
 * Shows provinces under letter header rows, with a search box and a side letter bar, and returns
 * the province the user taps. onCreate queries every row from the province database and shows it
 * through ProvinceAdapter. It then sizes the SideBar from the screen height and installs the
 * listeners. Typing swaps in an adapter over the search results, and clearing the box restores the
 * default adapter. Tapping a non-header row returns "cityname", "cityID" and "districtname" with
 * RESULT_OK. Header rows are the ones whose provinceid is "a". onBackPressed restores the default
 * list when viewState is STATE_CITY and otherwise closes the screen.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.SideBar;

import java.util.List;

public class SelectProvinceActivity extends BaseActivity {
    /** 调用的Activity标识 */
    private static final int REQUEST_SERVICE_CITY = 0X0005;

    private static final String TAG = "SelectProvinceActivity";
    
    /** 可输入的editText */
    private EditText searchEdit;
    
    /** 布局条件的layout */
    private LinearLayout conditionLayout;
    
    /** 以listView的形式展示城市列表 */
    private ListView cityListView;
    
    /** 返回按钮 */
    private TextView backTextView;
    
    /** 返回按钮的layout */
    private LinearLayout backLayout;
    
    /** 标题 */
    private TextView titleView;
    
    /** 定位的布局 */
    private LinearLayout locateLayout;
    
    /** 选中的城市名 */
    private String selectedCityName;
    
    /** 关键字检索出来的城市集合 */
    private List<Province> searchResults;
    
    /** 城市的数据库操作类 */
    private ProvinceDao provinceDao;
    
    /** 全部省份的集合，包括字母头 */
    private List<Province> allProvinces;

    /** 首字母筛选 */
    private SideBar sideBar;
    private ProvinceAdapter defaultAdapter;
	/**
	 * The number of header rows in allProvinces, counted once in onCreate.
	 */
	private int headerCount;
    private int screenHeight;
    
    private String selectedCityId;
    /**
     * Never assigned in this class, so the "districtname" extra it feeds is null.
     */
    private String selectedDistrictName;
    private static final int STATE_PROVINCE = 1;//省份
    private static final int STATE_CITY = 2;//城市
    
    /**
     * Stays 0 until onCreate sets STATE_PROVINCE. The click handler only acts in STATE_PROVINCE.
     */
    private int viewState = 0;
    /**记录列表的位置**/
    private int savedScrollPosition = 0;
    
	/**	 滑动条偏移量  	 */
	private int sideBarOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_layout);
        loadAllProvinces();
        // Defaults to -1 when the extra is absent, which selects the hometown title below.
        int fromActivityID = getIntent().getIntExtra("activityid", -1);

        cityListView = (ListView) findViewById(R.id.lv_select_city);
        backTextView = (TextView) findViewById(R.id.tv_select_city_back);
        backLayout = (LinearLayout) findViewById(R.id.ll_select_city_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        
        if (fromActivityID == REQUEST_SERVICE_CITY){
        	titleView.setText("选择服务城市");
		}else {
	        titleView.setText("选择籍贯");
		}
        
        locateLayout = (LinearLayout) findViewById(R.id.ll_dingwei);
        
        sideBar = (SideBar) findViewById(R.id.sideBar);
		conditionLayout = (LinearLayout) findViewById(R.id.ll_city_condition_query);
        searchEdit = (EditText) findViewById(R.id.et_city_condition_query);
		conditionLayout.setVisibility(View.VISIBLE);
		searchEdit.setHint("输入省份名进行搜索");
        
        locateLayout.setVisibility(View.GONE);
        
        // Kept in a field so that clearing the search box can put the full list back without
        // another query.
        defaultAdapter = new ProvinceAdapter(allProvinces);
        cityListView.setAdapter(defaultAdapter);
        viewState = STATE_PROVINCE;
        
        // Must run before setHeightRange below, because it fills screenHeight and sideBarOffset.
        initScreenMetrics();
        headerCount = countHeaders();
        
        sideBar.setListView(cityListView);
		// The bar covers the bottom strip of the screen. For example, with a 1920 px screen and
		// density 2 the offset is 210, so the range is 1710 to 1920.
		sideBar.setHeightRange(screenHeight - sideBarOffset, screenHeight);
        setupListeners();
    }

    private void loadAllProvinces(){
        provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
        // Opens the database only around the query and closes it right after. searchProvinces
        // follows the same pattern.
        SolvivoHomeProvinceDBOpenHelper.getInstance(mContext).openDB();
        allProvinces = provinceDao.queryAllWithFirstChar("pinyincode", false);
        SolvivoHomeProvinceDBOpenHelper.getInstance(mContext).closeDB();
    }
    
    /**
     * 按照关键字检索各城市
     * @param conditions 关键字
     */
    private void searchProvinces(String conditions){
    	// Obtains the DAO if it is missing, so a search does not depend on loadAllProvinces having
    	// set it.
    	if (provinceDao == null){
            provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
    	}
        SolvivoHomeProvinceDBOpenHelper.getInstance(mContext).openDB();
        searchResults = provinceDao.queryByConditions("pinyincode", false, conditions);
        SolvivoHomeProvinceDBOpenHelper.getInstance(mContext).closeDB();
    }

    /**
     * 获取屏幕分辨率，用于城市首字母筛选
     */
	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		float metrice = mContext.getResources().getDisplayMetrics().density;
        // Converts 105 dp to pixels with rounding. With density 1.5 this gives (int)(157.5 + 0.5)
        // = 158.
        sideBarOffset = (int) (105 * metrice + 0.5f);
		// The full height of the default display in pixels.
		screenHeight = wm.getDefaultDisplay().getHeight();
	}
    
    /**
     * 计算字母头的个数
     * @return int
     */
    private int countHeaders(){
    	int count = 0;
    	for (Province item : allProvinces){
			// Header rows carry "a" as their provinceid. This is the same marker that getView and
			// the click handler check.
			if (item.provinceid.equals("a")){
				count++;
			}
		}
    	return count;
    }
    
    private void setupListeners(){
        searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text runs a fresh query. No matches sets a null adapter, which empties
				// the list. Empty text restores the full list.
				if (!StringUtils.isNullOrEmpty(s.toString())){
					//检索城市
					searchProvinces(s.toString());
					if (searchResults != null && searchResults.size() != 0){
						ProvinceAdapter adapter2 = new ProvinceAdapter(searchResults);
						cityListView.setAdapter(adapter2);
					}else {
						cityListView.setAdapter(null);
					}
				}else {
					cityListView.setAdapter(defaultAdapter);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
        });
        
        // The activity is the listener, so this layout's clicks go to onClick below, which routes
        // them to onBackPressed.
        backLayout.setOnClickListener(this);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	switch (viewState){
            	case STATE_PROVINCE:
            		// Reads the row from the list's current adapter, so the position is right
            		// whether the full list or search results are showing. Taps on header rows are
            		// ignored.
            		if (!((Province) cityListView.getAdapter().getItem(position)).provinceid.equals("a")){
						// Saved so that onBackPressed can scroll the full list back to where it
						// was.
						savedScrollPosition = cityListView.getFirstVisiblePosition();
						sideBar.setVisibility(View.GONE);
						selectedCityName = ((Province)cityListView.getAdapter().getItem(position)).cityname;
						selectedCityId = ((Province)cityListView.getAdapter().getItem(position)).provinceid;
						
						conditionLayout.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("cityname", selectedCityName);
						intent.putExtra("cityID", selectedCityId);
						intent.putExtra("districtname", selectedDistrictName);
						setResult(Activity.RESULT_OK, intent);
						// Closes the soft keyboard opened by the search box before the screen
						// finishes.
						hideKeyboard();
						finish();
            		}
            		break;
            	}
            }

        });
    }
    
	private void hideKeyboard(){
		// When nothing has focus there is no window token to use, so the keyboard is left alone.
		if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 
                    InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
    
    @Override
	public void onBackPressed() {
		switch (viewState) {
			case STATE_CITY:
				sideBar.setVisibility(View.VISIBLE);
				cityListView.setAdapter(defaultAdapter);
				cityListView.setSelection(savedScrollPosition);
				viewState = STATE_PROVINCE;
				
				// Restores the full list, the side bar and the search box, and resets the title to
				// the province-switching text.
				titleView.setText("切换省份");
				conditionLayout.setVisibility(View.VISIBLE);
				break;
			default:
				super.onBackPressed();
				break;
		}
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city_back:
			onBackPressed();
			break;
		}
		// Runs after the back-layout case, so base click handling still happens for every view.
		super.onClick(v);
	}

    private class ProvinceAdapter extends BaseAdapter implements SectionIndexer {
        List<Province> provinces;
        public ProvinceAdapter(List<Province> provinceList) {
        	provinces = provinceList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.city_char_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
            View rl_tv_city_char = view.findViewById(R.id.rl_tv_city_char);
            tv.setText(provinces.get(position).cityname);
            // Header rows get a gray background, gray text, 5 px vertical padding and clickable
            // false. Normal rows get 30 px padding.
            if (provinces.get(position).provinceid.equals("a")){
				rl_tv_city_char.setClickable(false);
				rl_tv_city_char.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_char));
				rl_tv_city_char.setPadding(0, 5, 0, 5);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
			}else {
				tv.setPadding(30, 30, 0, 30);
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

		public Object[] getSections() {
			return null;
		}

		/**
		 * Treats section as a character code. For example, 72 ('H') matches the first row whose
		 * pinyincode starts with 'h' or 'H'. It then shows a toast with that letter and returns
		 * the row's index, or -1 if no row matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < provinces.size(); i++) {
				String en = provinces.get(i).pinyincode;
				char fi = en.toUpperCase().charAt(0);
				int result = fi;
				if (result == section) {
					ToastUtils2.showToast(mContext, " " + en.toUpperCase().substring(0, 1));
					return i;
				}
			}
			return -1;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}
    }
}
