/*
 * Lets the user pick a city from a locally cached list. The list is sorted and grouped by the
 * uppercase first letter of each name's pinyin, with a side letter bar for jumping and a search
 * box for filtering. initViews loads and sorts the cache, then refreshCityList builds displayList
 * with a labelled row on top for the current or chosen city; the adapter derives letter headers
 * from each row's code. With isFrom 0 a tap returns the city to the caller; otherwise taps only
 * mark a transfer target and reveal the confirm button, and submitTransfer sends it to the server.
 * Back and the left button ask before leaving once the chosen city differs from the starting one.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.RigsterGjInfo;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.PinyinHelper;
import com.solvivo.jc.utils.CityComparator;
import com.pelmetro.homecloud.view.SideBar2;
import com.solvivo.jc.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择城市页
 */

public class ChooseCityActivity extends BaseActivity {

	private TextView leftButton,sureButton,titleView;
	private ImageView deleteButton;
	private CityComparator cityComparator;
	private EditText searchEdit;
	private TextView cityDialogText; // 右侧首字母标注视图
	private ListView cityListView;
	private SideBar2 sideBar; // 右侧首字母面板
	private String currentCity;
	private CityAdapter cityAdapter;
	/**
	 * Sorted cache entries; the first refresh removes the starting city from this list.
	 */
	private List<ItemInfo> cityList;// 数据库的城市数据
	private ToolsDatabaseManager cityCacheManager;
	private PinyinHelper pinyinHelper; // 获取城市首字母汉语帮助类
	private Dialog progressDialog;
	/**
	 * Full list shown when not searching: the labelled top row followed by allCities.
	 */
	private List<ItemInfo> displayList = new ArrayList<ItemInfo>(); // 用来显示的
	/**
	 * Id of the city last tapped in transfer mode, sent as CityId.
	 */
	private String selectedCityId;
	/**
	 * Starts equal to currentCity, but each transfer-mode tap overwrites it with the tapped name,
	 * so Back compares the chosen target with currentCity and submitTransfer sends it as CityName.
	 */
	private String originalCity; //原始选择
	/**
	 * 0 picks and returns a service city; 1 chooses a transfer city for orderId.
	 */
	private int fromType = 0;
	private String title = "";
	private String orderId = "";
	/**
	 * Received from the caller and handed back unchanged after a successful transfer.
	 */
	private String position = "0";
	/**
	 * Stays true until the first transfer-mode tap; it governs removal in refreshCityList, the
	 * confirm button and the red highlight.
	 */
	private boolean isInitialSelection = true;
	/**
	 * True only while a search shows rows; it lets the first row be tapped in transfer mode.
	 */
	private boolean hasSearchResult = false;
	private boolean isSearching = false;//标记是否搜索状态
	private List<ItemInfo> allCities = new ArrayList<ItemInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.choose_city);
		closeTitle();
		initViews();
		bindListeners();
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 滚动列表到响应的位置
				int position = cityAdapter.getSectionForPosition(s.charAt(0));
				// The letter's char value is mapped to the first row whose code starts with it; -1
				// means no city has that letter, so the list stays put.
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}

		});
		cityListView.setDivider(null);
	}

	/**
	 * 
	 * 方法：初始化控件（初始化搜索数据） 参数： 结果： 备注：
	 * 
	 */
	private void initViews() {
		leftButton = (TextView)findViewById(R.id.tv_left);
		sureButton = (TextView)findViewById(R.id.tv_sure);
		titleView = (TextView)findViewById(R.id.tv_title);
		deleteButton = (ImageView)findViewById(R.id.choose_city_delete);
		cityDialogText = (TextView)findViewById(R.id.choose_city_dialog);
		searchEdit = (EditText)findViewById(R.id.choose_city_edit); // 城市搜索
		cityListView = (ListView)findViewById(R.id.choose_city_lv); // 城市列表
		sideBar = (SideBar2)findViewById(R.id.choose_city_sidebar); // 首字母列表
		pinyinHelper = PinyinHelper.getInstance();
		cityComparator = new CityComparator();

		// The "city" extra takes priority; otherwise the city name from the user profile is used.
		String city = getIntent().getStringExtra("city");
		if (!StringUtils.isNullOrEmpty(city))
			currentCity = city;
		else
			currentCity = mApp.getUserInfo2().cityname;
		originalCity = currentCity;
		
		String pos = getIntent().getStringExtra("position");
		if (!StringUtils.isNullOrEmpty(pos)){
			position = pos;
		}
		fromType = getIntent().getExtras().getInt("isFrom");
		title = getIntent().getStringExtra("title");
		orderId = getIntent().getStringExtra("orderId");
		if (StringUtils.isNullOrEmpty(title)) {
			if(fromType == 0){
				title = "选择服务城市";
			}else{
				title = "选择转入城市";
			}
		}
		titleView.setText(title);
		cityCacheManager = new ToolsDatabaseManager(mContext, "citylist");
		List<ItemInfo> getList = cityCacheManager.getItems();
		cityList = buildCityItems(getList); // 分离城市获取的首字母
		Collections.sort(cityList, cityComparator); // 按照首字母进行排序
		// Only the name is set and id stays null, so in transfer mode refreshCityList gives the
		// starting city the "当前订单城市" label.
		ItemInfo itemInfo = new ItemInfo();
		itemInfo.name = currentCity;
		refreshCityList(itemInfo);
	}

	/**
	 * Copies the row matching itemInfo's name to the top, with a Chinese label in code instead of
	 * a letter, so the adapter shows the label as its header and letter searches skip it. On the
	 * first call the match is also removed from cityList and allCities, so it appears only once.
	 * After a transfer-mode tap the tapped city stays in the list as well as on top.
	 */
	private void refreshCityList(ItemInfo itemInfo) {
		// 对于服务城市的选择
		allCities.clear();
		allCities.addAll(cityList);
		displayList.clear();
		if (!StringUtils.isNullOrEmpty(currentCity)) {// 插入当前城市
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).name.equals(itemInfo.name)) {
					ItemInfo ii = new ItemInfo();
					ii.name = cityList.get(i).name;
					ii.id = cityList.get(i).id;
					if (fromType == 0) {
						ii.code = "默认服务城市";
					}else{
						if(StringUtils.isNullOrEmpty(itemInfo.id)){
							ii.code = "当前订单城市";
						}else{
							ii.code = "已选择转入城市";
						}
					}
					displayList.add(ii);
					if (cityList.get(i).name.equals(currentCity)) {// 避免当前城市重复
						cityList.remove(i);
					}
					// 避免城市重复出现
					if (isInitialSelection) {
						// allCities was copied before cityList shrank, so index i still points at
						// the matching city here.
						allCities.remove(i);
					}
				}
			}
			displayList.addAll(allCities);
		} else {
			displayList.addAll(allCities);
		}
		if (cityAdapter == null) {
			cityAdapter = new CityAdapter(displayList, mContext);
			cityListView.setAdapter(cityAdapter);
		} else {
			// After a search the current adapter holds filter results, not displayList; the text
			// reset below restores it.
			cityAdapter.notifyDataSetChanged();
		}
		// The confirm button appears only in transfer mode after a tap, and nothing here hides it
		// again.
		if(!isInitialSelection){
			if(fromType == 1){
				sureButton.setVisibility(View.VISIBLE);
			}
		}
		if(isSearching){//搜索状态下点击城市，清空搜索栏的输入
			// Clearing the box runs the watcher's empty branch, which puts a new adapter on
			// displayList so the refreshed full list replaces the search results.
			searchEdit.setText("");
			ToastUtils2.hideSoftInput(mContext,searchEdit);
		}
	}
	
	/**
	 * 
	 * 方法：绑定按钮事件 参数： 结果：
	 * 
	 */
	private void bindListeners() {
		leftButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sideBar.setTextView(cityDialogText);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Input is trimmed and uppercased so a typed "s" searches letter code "S"; input
				// that is only whitespace counts as empty.
				if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
					//搜索状态，设置标记
					isSearching = true;
					deleteButton.setVisibility(View.VISIBLE);
					filterCities(s.toString().trim().toUpperCase());
				} else {
					//非搜索状态，清除标记
					isSearching = false;
					hasSearchResult = false;
					deleteButton.setVisibility(View.GONE);
					// A new adapter is needed because filterCities replaced cityAdapter with one
					// bound to the filter results.
					cityAdapter = new CityAdapter(displayList, mContext);
					cityListView.setAdapter(cityAdapter);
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
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left:
			// Any transfer-mode pick of another city changes originalCity, so leaving then needs
			// confirmation.
			if(originalCity.equals(currentCity)){
				finish();
			}else{
				showExitDialog();
			}
			
			break;
		case R.id.tv_sure:
			submitTransfer();
			break;
		case R.id.choose_city_delete:
			// Clearing the box runs the text watcher, which restores the full list and hides this
			// button.
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 方法：分离城市的首字母 参数： 结果： 备注：
	 * 
	 */
	public List<ItemInfo> buildCityItems(List<ItemInfo> date) {
		// Each entry except "全国" is copied with code set to the uppercase first letter of its
		// pinyin, or "#" when that is not A–Z; "重庆" is assigned "C" directly. A name whose pinyin
		// starts with "s" gets "S".
		List<ItemInfo> xList = new ArrayList<ItemInfo>();
		for (int i = 0; i < date.size(); i++) {
			if(!date.get(i).name.equals("全国")){
				ItemInfo city = new ItemInfo();
				city.name = date.get(i).name;
				city.id = date.get(i).id;
				if (!date.get(i).name.equals("重庆")) {
					String str = pinyinHelper.getPinyin(date.get(i).name).substring(0, 1).toUpperCase();
					if (str.matches("[A-Z]")) {
						city.code = str.toUpperCase();
					} else {
						city.code = "#";
					}
				} else {
					city.code = "C";
				}
				xList.add(city);
			}
		}
		return xList;
	}

	/**
	 * 
	 * 方法：根据搜索框中的内容搜索 参数：@param str 结果：
	 * 
	 */
	public void filterCities(String str) {
		List<ItemInfo> filterList = new ArrayList<ItemInfo>();
		// Letters must equal the code exactly, so only a single letter finds anything. "S" lists
		// every S city, while "SH" matches none and shows the no-results toast.
		if (str.matches("[a-zA-Z]*")) {// 首字母搜索
			// displayList is searched, so the labelled top row can appear in name matches but
			// never in letter matches.
			for (ItemInfo city : displayList) {
				if (city.code.equals(str)) {
					filterList.add(city);
				}
			}
		} else {// 中文字母搜索
			for (ItemInfo city : displayList) {
				if (city.name.contains(str)) {
					filterList.add(city);
				}
			}
		}
		hasSearchResult = true;
		Collections.sort(filterList, cityComparator);
		//如果是转入城市的选择，搜索当前城市时给出提示
		if(str.equals(currentCity)&&fromType == 1){
			ToastUtils2.showToast(mContext,"转入城市不能和订单城市相同哦");
			hasSearchResult = false;
		}else{
			if(filterList != null && filterList.size() > 0){
				hasSearchResult = true;
			}else{
				ToastUtils2.showToast(mContext,"暂无搜索结果");
				hasSearchResult = false;
			}
		}
		cityAdapter = new CityAdapter(filterList, mContext);
		cityListView.setAdapter(cityAdapter);
	}
	
	
	private void showExitDialog(){
		new CustomDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否放弃本次修改?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Rows are grouped by the first character of their code, and each group's header text is the
	 * code itself.
	 */
	class CityAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
		private Context context;
		private List<ItemInfo> cities;

		public CityAdapter(List<ItemInfo> mlist, Context context) {
			cities = mlist;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return (cities != null && cities.size() > 0) ? cities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView catalogView;
			TextView titleView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choose_city_item, null);
				holder.catalogView = ((TextView) convertView
						.findViewById(R.id.city_item_catalog)); // 首字母视图
				holder.titleView = ((TextView) convertView
						.findViewById(R.id.city_item_title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getPositionForSection turns a row into its code's char value, and
			// getSectionForPosition turns it back into that character's first row. A header shows
			// only on that first row; with codes "B","B","C", rows 0 and 2 get headers.
			int section = getPositionForSection(position);
			if (position == getSectionForPosition(section)) {
				holder.catalogView.setVisibility(View.VISIBLE);
				holder.catalogView.setText(cities.get(position).code);
			} else {
				holder.catalogView.setVisibility(View.GONE);
			}
			// The top row is highlighted after a transfer pick because its code is a Chinese
			// label, which fails the letter pattern.
			if(fromType == 1 && position == 0 && !isInitialSelection && !cities.get(position).code.matches("[a-zA-Z]*")){
				holder.catalogView.setTextColor(Color.RED);
				holder.titleView.setTextColor(Color.RED);
			}else{
				holder.catalogView.setTextColor(Color.GRAY);
				holder.titleView.setTextColor(Color.BLACK);
			}
			holder.titleView.setText(cities.get(position).name);
			// The listener is reattached on each bind, so the captured position always matches the
			// row now shown.
			holder.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ItemInfo info = cities.get(position);
					// Service-city mode returns the tapped item under "info" with RESULT_OK.
					if(fromType == 0){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						// In the full list the top row is the order's city or the current pick. It
						// is ignored unless a search has results, in which case row 0 is an
						// ordinary match.
						if(position == 0&&!hasSearchResult){
							return;//在转入选择的方式下，位于第一的城市不能选择
						}
						isInitialSelection = false;
						originalCity = cities.get(position).name;
						selectedCityId = cities.get(position).id;
						// The tapped item has an id, so the refresh labels it "已选择转入城市" at the
						// top.
						refreshCityList(info);
					}
				}
			});
			return convertView;
		}

		/**
		 * 
		 * 方法：根据ListView的当前位置获取分类的首字母的Char ASCII值 参数： 结果：
		 * 
		 */
		@Override
		public int getPositionForSection(int section) {
			return cities.get(section).code.charAt(0);
		}

		/**
		 * 
		 * 方法：根据分类的首字符的Char ASCII值获取其第一次出现该首字母的位置 参数：@param section
		 * 结果：
		 * 
		 */
		@Override
		public int getSectionForPosition(int section) {
			// Linear scan over the current rows, returning -1 when no code starts with the
			// character.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = cities.get(i).code;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// No section objects are supplied; lookups use char values instead.
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(originalCity.equals(currentCity)){
				finish();
			}else{
				showExitDialog();
			}
			// Returning true consumes Back, so the default finish never runs and the dialog can
			// intercept it.
			return true;
		default:
			break;
		}
		// Keys other than Back are handed to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提交转入
	 */
	public void submitTransfer(){
		progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在处理，请等待...");
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("TransferOrderID", orderId);
		// originalCity holds the last city tapped in transfer mode.
		paris.put("CityName", originalCity);
		paris.put("CityId",selectedCityId );
		mHttpApi.get(paramFactory("v4.2", true, "TransferCustomer", paris, true), new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The dialog is dismissed only while the activity is not finishing.
				if (ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				ToastUtils2.showToast(mContext,"提交失败，请再次尝试");
			}
			
			public void handleResponse(String t) {
				super.onSuccess(t);
				// An empty response closes the progress dialog and shows a failure message.
				if (!StringUtils.isNullOrEmpty(t)) {
					RigsterGjInfo rigsterGjInfo = JsonParser.parse(t,RigsterGjInfo.class);
					// Success requires issuccess to equal "1" exactly; any other value falls
					// through to the error branches.
					if (rigsterGjInfo != null && rigsterGjInfo.issuccess.equals("1")) {
						ToastUtils2.showToast(mContext, "转移成功");
						if (ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()) {
							progressDialog.dismiss();
						}
						Intent i = new Intent();
						i.putExtra("position", position);
						// Result code 233 tells the caller the transfer succeeded, and the
						// caller's position comes back with it.
						setResult(233, i);
						finish();
					} else if (rigsterGjInfo != null && !StringUtils.isNullOrEmpty(rigsterGjInfo.errormessage)) {
						if (ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()) {
							progressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, rigsterGjInfo.errormessage);
					} else {
						if (ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()) {
							progressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "提交失败，请再次尝试");
					}
				} else {
					if (ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()) {
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(mContext, "提交失败，请再次尝试");
				}
			}
		}, true);
	}
}
