/*
 * Shows a searchable, letter-indexed list of cities and returns the city the user taps, either as
 * an activity result or, in transfer mode, by sending a transfer request for an order. onCreate
 * starts the city request, reads the launch extras and wires the listeners. The request callback
 * turns the server list into entries with a one-letter Code, sorts them with CityPinyinComparator
 * and hands them to changeData, which fills cityList, the list the adapter shows. Typing filters
 * cityList into a separate list with its own adapter, and clearing the text puts an adapter over
 * cityList back. isFrom chooses the mode: 0 returns the tapped city at once, and any other value
 * lets the user pick a city and confirm it with tv_sure.
 */
package com.pelmetro.homecloud.activity.hc;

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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.db.ItemInfo;
import com.pelmetro.homecloud.entity.RigsterGjInfo;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.manager.ToolsDatabaseManager;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.CharacterParser;
import com.pelmetro.homecloud.utils.CityPinyinComparator;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.SideBar2;
import com.pelmetro.homecloud.view.SolvivoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择服务城市
 */
public class ChooseCityActivity extends ZXBBaseActivity {
	private TextView tv_left;
	private TextView tv_sure;
	private TextView tv_title;
	private EditText choose_city_edit;// 输入框
	private ImageView choose_city_delete;// 联系搜索删除按钮
	private ListView choose_city_lv;
	private TextView choose_city_dialog;
	private SideBar2 choose_city_sidebar;
	private CharacterParser characterParser;
	/**
	 * Sorted display entries that filledData builds from the server cities; null until the city
	 * request succeeds.
	 */
	private List<SelectItemInfo.CityInfo.ItemListInfo> filledDatalist;// 模拟数据
	private CityPinyinComparator pinyinComparator;// 根据拼音比较大小
	private SelectItemInfo authInfo;
	private SelectItemInfo.CityInfo cityInfo;

	private ToolsDatabaseManager manager;
	/**
	 * changeData appends one ItemInfo with a status label here each time it finds the chosen city.
	 */
	private List<ItemInfo> list = new ArrayList<ItemInfo>();
	/**
	 * City the screen opened with, taken from the city extra or else from the user's BCity. Back
	 * and the left button compare it with CityName to decide whether leaving needs a confirmation.
	 */
	private String LocationCity;// 根据定位来获取到的城市
	/**
	 * CityName and CityId change only on a tap in transfer mode, and CityName starts equal to
	 * LocationCity.
	 */
	private String CityName;// 点击 选择城市
	private String CityId;// 点击选择城市的id
	/**
	 * 0 makes a tap return the city at once; any other value means transfer mode, where a tap
	 * marks the city and tv_sure sends it.
	 */
	private int isFrom = 0; // 哪个入口进来的
	private String title = ""; // 表头
	private ChooseCityAdapter adapter;
	/**
	 * Stays true until the first city tap in transfer mode. While it is true, changeData leaves
	 * the matching city out of the shown list and row 0 keeps its default colors.
	 */
	private boolean isFirst = true; // 用来在首次进入时判断
	/**
	 * Lets row 0 react to a tap in transfer mode. Only filterData sets it, when a search has
	 * results, and it is cleared when the search text becomes blank.
	 */
	private boolean isCanOnclick = false; // 用来判断是否执行点击操作
	private boolean isSearch = false; // 判断是否在搜索
	/**
	 * Working copy of filledDatalist that changeData trims before copying it into cityList.
	 */
	private List<SelectItemInfo.CityInfo.ItemListInfo> changeDataList = new ArrayList<SelectItemInfo.CityInfo.ItemListInfo>();
	// 转入b的订单的id
	private String TransferOrderID = "";
	/**
	 * Comes from the position launch extra (default "0") and is returned with result code 233
	 * after a successful transfer.
	 */
	private String position ="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.choose_city);
		closeTitle();
		// The request only starts here; its callback uses the views looked up in initData and
		// builds the adapter, so the sidebar listener below ignores touches until the city
		// list has arrived.
		getSelectItemAsy();
		initData();
		initListener();
		// 设置右侧TextView的点击监听
		choose_city_sidebar
				.setOnTouchingLetterChangedListener(new SideBar2.OnTouchingLetterChangedListener() {
					@Override
					@SuppressLint("NewApi")
					public void onTouchingLetterChanged(String s) {
						if (adapter == null) {
							return;
						}
						// 该字母首次出现的位置
						int position = adapter.getSectionForPosition(s
								.charAt(0));
						// getSectionForPosition takes the letter's char code and returns the first
						// row whose Code starts with it, or -1 when no row does, in which case the
						// list does not move.
						if (position != -1) {
							choose_city_lv.setSelection(position);
						}
					}
				});
		choose_city_lv.setDivider(null);
	}

	/**
	 * getExtras() must be non-null here, because isFrom is read from it directly and not through a
	 * default.
	 */
	private void initData() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_title = (TextView) findViewById(R.id.tv_title);
		choose_city_delete = (ImageView) findViewById(R.id.choose_city_delete);
		choose_city_dialog = (TextView) findViewById(R.id.choose_city_dialog);
		choose_city_edit = (EditText) findViewById(R.id.choose_city_edit);
		choose_city_lv = (ListView) findViewById(R.id.choose_city_lv);
		choose_city_sidebar = (SideBar2) findViewById(R.id.choose_city_sidebar);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CityPinyinComparator();

		// A non-empty city extra takes priority over the user's BCity.
		String city = getIntent().getStringExtra("city");
		if (!StringUtils.isNullOrEmpty(city)) {
			LocationCity = city;
		} else {
			LocationCity = mApp.getUserInfo().BCity;
		}
		// Because CityName starts equal to LocationCity, back leaves without a prompt until
		// another city is picked.
		CityName = LocationCity;
		String position = getIntent().getStringExtra("position");
		if(!StringUtils.isNullOrEmpty(position)){
			this.position = position;
		}
		isFrom = getIntent().getExtras().getInt("isFrom");
		title = getIntent().getStringExtra("title");
		TransferOrderID = getIntent().getStringExtra("orderId");
		// An empty or missing title extra falls back to a title chosen by isFrom.
		if (StringUtils.isNullOrEmpty(title)) {
			if (isFrom == 0) {
				title = "选择服务城市";
			} else {
				title = "选择转入城市";
			}
		}
		tv_title.setText(title);
	}
	/**
	 * 改变数据
	 * 
	 * @param info
	 */
	private void changeData(SelectItemInfo.CityInfo.ItemListInfo info) {
		// Rebuilds cityList, the adapter's backing list, from filledDatalist around the given
		// info. Each entry whose Name equals info.Name gets an ItemInfo labeled by mode: service
		// city when isFrom is 0, current order city when info has no ID (the first call passes an
		// info with only a Name), and chosen transfer city otherwise.
		changeDataList.clear();
		changeDataList.addAll(filledDatalist);
		cityList.clear();
		if (!StringUtils.isNullOrEmpty(LocationCity)) {
			for (int i = 0; i < filledDatalist.size(); i++) {
				if (filledDatalist.get(i).Name.equals(info.Name)) {
					ItemInfo infoT = new ItemInfo();
					infoT.name = filledDatalist.get(i).Name;
					infoT.id = filledDatalist.get(i).ID;
					if (isFrom == 0) {
						infoT.code = "默认服务城市";
					} else {
						if (StringUtils.isNullOrEmpty(info.ID)) {
							infoT.code = "当前订单城市";
						} else {
							infoT.code = "已选择转入城市";
						}
					}
					list.add(infoT);
					if (filledDatalist.get(i).Name.equals(LocationCity)) {
						filledDatalist.remove(i);
					}
					// The index is the same in both lists because changeDataList was just copied
					// from filledDatalist.
					if (isFirst) {
						changeDataList.remove(i);
					}
				}
			}
			cityList.addAll(changeDataList);// 这个集合的作用是将放入搜索字符
											// 的操作和点击城市导致UI更新的操作区分开来
		} else {
			cityList.addAll(changeDataList);
		}
		// The adapter over cityList is created only once; later calls just notify whichever
		// adapter is currently in the field.
		if (adapter == null) {
			adapter = new ChooseCityAdapter(cityList, mContext);
			choose_city_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The confirm button appears only after a city has been tapped in transfer mode, and that
		// tap also sets CityId, which customerSwitching sends.
		if (!isFirst && isFrom == 1) {
			tv_sure.setVisibility(View.VISIBLE);
		}
		// Clearing the search text fires onTextChanged with an empty string, which attaches an
		// adapter over the refreshed cityList again.
		if (isSearch) {
			choose_city_edit.setText("");
			Utils.hideSoftKeyBroad(mContext, choose_city_edit);
		}
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		choose_city_delete.setOnClickListener(this);
		choose_city_sidebar.setTextView(choose_city_dialog);
		choose_city_edit.addTextChangedListener(new TextWatcher() {
			/**
			 * 这个方法是在输入文字时 自动触发
			 */
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-blank text is filtered in its trimmed, upper-cased form. Blank text restores
				// a full-list adapter and turns off row-0 taps.
				if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
					isSearch = true;
					choose_city_delete.setVisibility(View.VISIBLE);
					filterData(s.toString().trim().toUpperCase());
				} else {
					isSearch = false;
					isCanOnclick = false;
					choose_city_delete.setVisibility(View.GONE);
					// A new adapter is needed because filterData attached one over its own result
					// list.
					adapter = new ChooseCityAdapter(cityList, mContext);
					choose_city_lv.setAdapter(adapter);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 给控件设置的点击事件
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_sure:// 点击确定--切换城市
			customerSwitching();
			break;
		case R.id.tv_left:
			// The user leaves without a prompt only when no different city has been chosen.
			if (CityName.equals(LocationCity)) {
				finish();
			} else {
				isConfirmReturn();
			}
			break;
		case R.id.choose_city_delete:// 这里是点击搜索框上面的清空按钮事件
			choose_city_edit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 重新进行模拟数据
	 * 
	 * @param date
	 * @return
	 */
	public List<SelectItemInfo.CityInfo.ItemListInfo> filledData(
			List<SelectItemInfo.CityInfo.ItemListInfo> date) {
		// Builds new entries with Name, ID and a one-letter index Code, and skips the entry named
		// 全国. For example, a name whose getSelling result begins with "b" gets Code "B", and one
		// beginning with a digit gets "#". 重庆 always gets "C". substring(0, 1) needs getSelling to
		// return at least one character.
		List<SelectItemInfo.CityInfo.ItemListInfo> xList = new ArrayList<SelectItemInfo.CityInfo.ItemListInfo>();// 虚拟数据
		for (int i = 0; i < date.size(); i++) {
			if (!date.get(i).Name.equals("全国")) {
				SelectItemInfo.CityInfo.ItemListInfo city = new SelectItemInfo.CityInfo.ItemListInfo();
				city.Name = date.get(i).Name;
				city.ID = date.get(i).ID;
				if (date.get(i).Name.equals("重庆")) {
					city.Code = "C";
				} else {
					// 汉字转换成拼音
					String sortString = characterParser.getSelling(date.get(i).Name)
							.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						city.Code = sortString.toUpperCase();
					} else {
						city.Code = "#";
					}
				}
				xList.add(city);
			}
		}
		return xList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param str
	 */
	public void filterData(String str) {
		// Letters-only input, which the caller has already upper-cased, keeps the cities whose
		// Code equals it exactly, so "B" lists every B city and "BJ" lists none. Any other input
		// keeps the cities whose Name contains it. cityList itself is not changed.
		List<SelectItemInfo.CityInfo.ItemListInfo> filterList = new ArrayList<SelectItemInfo.CityInfo.ItemListInfo>();
		if (str.matches("[a-zA-Z]*")) {
			for (SelectItemInfo.CityInfo.ItemListInfo city : cityList) {
				if (city.Code.equals(str)) {
					filterList.add(city);
				}
			}
		} else {
			for (SelectItemInfo.CityInfo.ItemListInfo city : cityList) {
				if (city.Name.contains(str)) {
					filterList.add(city);
				}
			}
		}
		isCanOnclick = true;
		// 根据a-...z进行排序
		Collections.sort(filterList, pinyinComparator);
		// In transfer mode, typing exactly the screen's starting city shows a warning and blocks
		// row-0 taps, even though the matches are still listed.
		if (str.equals(LocationCity) && isFrom == 1) {
			Utils.toast(mContext, "转入城市不能和订单城市相同哦");
			isCanOnclick = false;
		} else {
			if (filterList == null || filterList.size() <= 0) {
				Utils.toast(mContext, "暂无搜索结果");
				isCanOnclick = false;
			} else {
				isCanOnclick = true;
			}
		}
		adapter = new ChooseCityAdapter(filterList, mContext);
		choose_city_lv.setAdapter(adapter);
	}

	/**
	 * 確認離開
	 */
	private void isConfirmReturn() {
		// Only the positive button finishes the activity; the negative one just closes the dialog
		// and keeps the picked city.
		new SolvivoDialog.Builder(ChooseCityActivity.this)
				.setTitle("提示")
				.setMessage("是否放弃本次修改?")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key follows the same rule as the left title button. The event is
			// consumed here and not passed on to super.
			if (CityName.equals(LocationCity)) {
				finish();
			} else {
				isConfirmReturn();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取所有城市数据
	 */
	private List<SelectItemInfo.CityInfo.ItemListInfo> cityList = new ArrayList<SelectItemInfo.CityInfo.ItemListInfo>();
	/**
	 * Fetches every selectable item (AllSelectItem, v3.7). On success with IsSuccess "1", it
	 * replaces cityList with the server's city items. A failed request only runs the base handler,
	 * so no adapter is created and the sidebar stays inactive.
	 */
	public void getSelectItemAsy() {
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v3.7",
				true, "AllSelectItem", null, true),
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (!StringUtils.isNullOrEmpty(s)) {
							authInfo = JsonUtils.getJson(s,
									SelectItemInfo.class);
							if (authInfo != null) {
								// When IsSuccess is not "1", cityList keeps its earlier contents
								// (empty on the first load), but the list is still built from it
								// below.
								if (authInfo.IsSuccess.equals("1")) {
									cityInfo = authInfo.Citylist;
									if (cityInfo != null) {
										cityList.clear();
										// 这里的集合是所有城市的集合
										cityList.addAll(cityInfo.ItemList);
									}
								} else {
									Utils.toast(mContext,
											authInfo.ErrorMessage);
								}
							} else {
								Utils.toast(mContext, "网络连接异常，请稍后重试！");
							}
							// 处理数据的模拟并排序
							filledDatalist = filledData(cityList);
							// 根据a-...z进行排序
							Collections.sort(filledDatalist, pinyinComparator);
							// 把和定位相同的城市单独放在
							SelectItemInfo.CityInfo.ItemListInfo info = new SelectItemInfo.CityInfo.ItemListInfo();
							// info carries only the starting city's name and no ID, so in transfer
							// mode changeData labels it as the current order city.
							info.Name = LocationCity;
							changeData(info);
						} else {
							Utils.toast(mContext, "网络连接异常，请稍后重试！");
						}
						// 处理数据的模拟并排序
						filledDatalist = filledData(cityList);
						// 根据a-...z进行排序
						Collections.sort(filledDatalist, pinyinComparator);
						// 把和定位相同的城市单独放在
						SelectItemInfo.CityInfo.ItemListInfo info = new SelectItemInfo.CityInfo.ItemListInfo();
						info.Name = LocationCity;
						changeData(info);
					}
				}, 0);
	}

	/**
	 * Adapter over the list it is given. Its section methods work with char codes:
	 * getPositionForSection maps a row to the first char of its Code, and getSectionForPosition
	 * maps a char back to the first row that has it.
	 */
	class ChooseCityAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
		private Context context;
		private List<SelectItemInfo.CityInfo.ItemListInfo> mlist;

		public ChooseCityAdapter(
				List<SelectItemInfo.CityInfo.ItemListInfo> mlist,
				Context context) {
			this.mlist = mlist;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ((mlist != null && mlist.size() > 0) ? mlist.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choose_city_item, null);
				holder.city_item_catalog = (TextView) convertView
						.findViewById(R.id.city_item_catalog);
				holder.city_item_title = (TextView) convertView
						.findViewById(R.id.city_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getPositionForSection(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getSectionForPosition(section)) {
				// Example: with Codes A, A, B, row 2 gives 'B' and the first 'B' row is 2, so its
				// header shows; row 1 gives 'A', whose first row is 0, so its header stays hidden.
				holder.city_item_catalog.setVisibility(View.VISIBLE);
				holder.city_item_catalog.setText((mlist.get(position).Code));
			} else {
				holder.city_item_catalog.setVisibility(View.GONE);
			}
			// Every branch sets both colors because recycled rows keep whatever colors they were
			// last given. Only row 0, in transfer mode after a pick, turns red, and only when its
			// Code is not letters only, such as "#".
			if (isFrom == 1 && position == 0 && !isFirst) {
				if (!mlist.get(position).Code.matches("[a-zA-Z]*")) {
					holder.city_item_catalog.setTextColor(Color.RED);
					holder.city_item_title.setTextColor(Color.RED);
				} else {
					holder.city_item_catalog.setTextColor(Color.GRAY);
					holder.city_item_title.setTextColor(Color.BLACK);
				}
			} else {
				holder.city_item_catalog.setTextColor(Color.GRAY);
				holder.city_item_title.setTextColor(Color.BLACK);
			}
			holder.city_item_title.setText(mlist.get(position).Name);
			// A new listener is attached on each bind, so a recycled row acts on its current
			// position and list.
			holder.city_item_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectItemInfo.CityInfo.ItemListInfo info = mlist
							.get(position);
					// In service-city mode a click returns the city at once as a Serializable
					// extra.
					if (isFrom == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Row 0 reacts only while isCanOnclick is set. A tap on any other row
						// records the pick, which changeData then labels and shows.
						if (position != 0 || isCanOnclick) {
							isFirst = false;
							CityName = mlist.get(position).Name;
							CityId = mlist.get(position).ID;
							changeData(info);
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView city_item_catalog;// 字母
			TextView city_item_title;// 城市名字
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ASCII值
		 */
		@Override
		public int getPositionForSection(int section) {
			return mlist.get(section).Code.charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
		 */
		public int getSectionForPosition(int section) {
			// A linear scan over the rows that compares the first char of each upper-cased Code
			// with the given char.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mlist.get(i).Code;// 拼音
				char firstChar = sortStr.toUpperCase().charAt(0);// 拼音的首字母
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}
	/**
	 * Progress dialog for the transfer request. Each callback path dismisses it, but only while
	 * the activity is not finishing.
	 */
	private Dialog dialog;
	/**
	 * 客户转移
	 */
	public void customerSwitching() {
		// Sends the order ID together with the chosen city name and ID as TransferCustomer (v4.2).
		// On issuccess "1" it returns result code 233 with position and finishes. Otherwise it
		// stays open and shows either the server's errormessage or a generic failure toast, so the
		// user can retry.
		dialog = Utils.showProcessDialog(mContext, "正在处理，请等待...");
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("TransferOrderID", TransferOrderID);
		paris.put("CityName", CityName);	
		paris.put("CityId", CityId);
		mHttpApi.get(paramFactory("v4.2", true, "TransferCustomer", paris, true),
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()){
							dialog.dismiss();
						}
						Utils.toast(mContext, "提交失败，请再次尝试");
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(!StringUtils.isNullOrEmpty(t)){
							RigsterGjInfo info = JsonUtils.getJson(t, RigsterGjInfo.class);
							if (info != null && info.issuccess.equals("1")) {
								Utils.toast(mContext, "转移成功");
								if(ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()){
									dialog.dismiss();
								}
								Intent intent = new Intent();
								intent.putExtra("position", position);
								setResult(233, intent);
								ChooseCityActivity.this.finish();
							} else if(info != null && !StringUtils.isNullOrEmpty(info.errormessage)){
								if(ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()){
									dialog.dismiss();
								}
								Utils.toast(mContext, info.errormessage);
							}else {
								if(ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()){
									dialog.dismiss();
								}
								Utils.toast(mContext, "提交失败，请再次尝试");
							}
						} else {
							if(ChooseCityActivity.this != null && !ChooseCityActivity.this.isFinishing()){
								dialog.dismiss();
							}
							Utils.toast(mContext, "提交失败，请再次尝试");
						}
					}
				}, true);
	}
}
