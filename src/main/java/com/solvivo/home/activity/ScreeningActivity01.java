/*
 * Filter screen where the user picks at most one option in each of four grids (house status, house
 * use, room type, intention follow-up) and types a search text, then hands the choices back to the
 * calling activity. onCreate reads the caller's extras, builds four adapters over empty lists, and
 * starts a chain of tasks. The chain loads the local housestatus, houseuse and roomtype tables in
 * turn, then requests the intention items over the network, falling back to the local intention
 * table when that fails. Grid taps toggle a selection, record its id and set the static isSame
 * flag. Confirm returns result code 250; leaving through the header with unchanged text and no
 * taps returns 251; otherwise the user is asked whether to discard. initPut fills categories the
 * user never touched with the ids the caller passed in.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选
 */
public class ScreeningActivity01 extends BaseActivity {
	/**
	 * Progress dialog created in initData and shown in ScreenAsynctask01.onPreExecute; it is
	 * dismissed only once the intention list has loaded, either in ScreenAsynctask05 on success or
	 * in ScreenAsynctask04.
	 */
	private Dialog mdialog;
	private LinearLayout screen_ll, screen_yx;// 跟进
	private EditText screen_search;// 搜索内容
	private Button screen_clean, screen_sure;// 清空；确定
	private MyGridView screen_grid_houseState, screen_grid_houseUsed,
			screen_grid_houseStyle, screen_grid_genjin;// 房屋状况，房屋用途，户型，意向跟进
	private ScreenAdapter adapter1, adapter2, adapter3, adapter4;// 适配器
	/**
	 * Ids chosen in each grid: null until a tap or initPut sets them, and an empty string after a
	 * tap that deselects the current cell.
	 */
	private String houseState, houseUsed, houseStyle, genjin;// 房屋状况，房屋用途，户型，意向跟进返回参数
	private String edit_msg, zedit_msg;// 搜索内容返回参数
	private TextView tv_cancel;// 取消

	/**
	 * Name and id lists are filled in parallel by the loading tasks, so the name at index i
	 * belongs to the id at index i.
	 */
	private List<String> houseStateName_list, houseUsedName_list,
			houseStyleName_list, genjinName_list;// 房屋状况，房屋用途，户型，意向跟进Name放里
	private List<String> houseStateId_list, houseUsedId_list, houseStyleId_list,
			genjinId_list;// houseStateId放里面
	/**
	 * Ids passed in by the caller; initPut returns them for any category whose grid was never
	 * tapped.
	 */
	private String zhouseState, zhouseUsed, zhouseStyle, zgenjin;// 筛选页前一页带过来的值
	/**
	 * Grid positions passed in by the caller as strings, parsed into the i fields in initData to
	 * preselect a cell, or -1 when absent.
	 */
	private String mhouseState, mhouseUsed, mhouseStyle, mgenjin;// 筛选页前一页带过来的值
																	// 传递参数
	private int ihouseState, ihouseUsed, ihouseStyle, igenjin;// 选择好的position

	/**
	 * Chooses the analytics label used by the grid taps, and the value "2" hides the follow-up
	 * section in initData.
	 */
	private String type = "1";//判断从哪个列表跳来的1为意向列表2为搜索依据

	/**
	 * Static, so it is shared by every instance and survives finish(). It is reset after a
	 * result is sent or the filter is discarded.
	 */
	public static boolean isSame = false;// 判断是否和原来参数相同

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initListener and the adapters, because it finds the views and
		// creates the lists that both of them use.
		setView(R.layout.screening);
		setTitle("筛选");
		setLeft1("返回");
		initData();
		initListener();
		addEDLisenter();
		// The task is started before the adapters exist, which works because its onPostExecute is
		// posted to the main thread and runs only after onCreate returns, by which time adapter1
		// is assigned.
		new ScreenAsynctask01().execute();
		// Each adapter holds the same list objects the tasks append to, so notifyDataSetChanged in
		// the tasks is enough to show the loaded items; the last argument is the preselected
		// position, -1 for none.
		adapter1 = new ScreenAdapter(mContext, houseStateName_list,
				houseStateId_list, 1, ihouseState);
		screen_grid_houseState.setAdapter(adapter1);
		adapter2 = new ScreenAdapter(mContext, houseUsedName_list,
				houseUsedId_list, 2, ihouseUsed);
		screen_grid_houseUsed.setAdapter(adapter2);
		adapter3 = new ScreenAdapter(mContext, houseStyleName_list,
				houseStyleId_list, 3, ihouseStyle);
		screen_grid_houseStyle.setAdapter(adapter3);
		adapter4 = new ScreenAdapter(mContext, genjinName_list, genjinId_list,
				4, igenjin);
		screen_grid_genjin.setAdapter(adapter4);
	}

	private void initListener() {
		screen_sure.setOnClickListener(this);
		screen_search.setOnClickListener(this);
		screen_clean.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// A transparent selector hides the default press highlight, leaving the adapter's select
		// field as the only visible marker of the chosen cell.
		screen_grid_houseState.setSelector(new ColorDrawable(0));
		screen_grid_houseUsed.setSelector(new ColorDrawable(0));
		screen_grid_houseStyle.setSelector(new ColorDrawable(0));
		screen_grid_genjin.setSelector(new ColorDrawable(0));
		// The four tap handlers share one toggle pattern: tapping a new cell selects it and stores
		// its id, and tapping the selected cell clears it. For example, with select 2, tapping 2
		// gives select -1 and houseState "", then tapping 0 gives select 0 and the id at index 0.
		screen_grid_houseState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type.equals("1")){
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "意向客户", "点击", "房屋状况");
				}else {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "潜在客户", "点击", "房屋状况");
				}
				if (adapter1.select != position) {
					adapter1.select = position;
					adapter1.notifyDataSetChanged();
					adapter1.notifyDataSetInvalidated();
					houseState = adapter1.mlist_id.get(position);
				} else {
					adapter1.select = -1;
					adapter1.notifyDataSetChanged();
					adapter1.notifyDataSetInvalidated();
					houseState = "";
				}
				// Set on every tap, even one that restores the original selection, so the header
				// back button then always asks before discarding.
				isSame = true;
				// Marks the grid as touched so initPut keeps an explicit deselection instead of
				// restoring the caller's id.
				adapter1.isTouch = true;// 是否触摸过状态框参数
				// The position is kept alongside the id so it can be returned as ihouseState and
				// used to preselect the cell next time.
				ihouseState = adapter1.select;
			}
		});
		// Same toggle as the house status grid, applied to adapter2 and houseUsed.
		screen_grid_houseUsed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type.equals("1")){
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "意向客户", "点击", "房屋用途");
				}else {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "潜在客户", "点击", "房屋用途");
				}
				if (adapter2.select != position) {
					adapter2.select = position;
					adapter2.notifyDataSetChanged();
					adapter2.notifyDataSetInvalidated();
					houseUsed = adapter2.mlist_id.get(position);

				} else {
					adapter2.select = -1;
					adapter2.notifyDataSetChanged();
					adapter2.notifyDataSetInvalidated();
					houseUsed = "";
				}
				isSame = true;
				adapter2.isTouch = true;// 是否触摸过状态框参数
				ihouseUsed = adapter2.select;

			}
		});
		// Same toggle as the house status grid, applied to adapter3 and houseStyle.
		screen_grid_houseStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type.equals("1")){
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "意向客户", "点击", "户型");
				}else {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "潜在客户", "点击", "户型");
				}
				if (adapter3.select != position) {
					adapter3.select = position;
					adapter3.notifyDataSetChanged();
					adapter3.notifyDataSetInvalidated();
					houseStyle = adapter3.mlist_id.get(position);
					
				} else {
					adapter3.select = -1;
					adapter3.notifyDataSetChanged();
					adapter3.notifyDataSetInvalidated();
					houseStyle = "";
				}
				isSame = true;
				adapter3.isTouch = true;// 是否触摸过状态框参数
				ihouseStyle = adapter3.select;

			}
		});
		// Same toggle for the follow-up grid, but the event is logged only when type is "1"; for
		// type "2" the grid is hidden in initData.
		screen_grid_genjin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type.equals("1")){
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-"
							+ "意向客户", "点击", "意向跟进");
				}
				if (adapter4.select != position) {
					adapter4.select = position;
					adapter4.notifyDataSetChanged();
					adapter4.notifyDataSetInvalidated();
					genjin = adapter4.mlist_id.get(position);

				} else {
					adapter4.select = -1;
					adapter4.notifyDataSetChanged();
					adapter4.notifyDataSetInvalidated();
					genjin = "";
				}
				isSame = true;
				adapter4.isTouch = true;// 是否触摸过状态框参数
				igenjin = adapter4.select;

			}
		});
	}

	/**
	 * Keeps edit_msg in step with the field and toggles the clean button as text changes.
	 */
	private void addEDLisenter() {
		screen_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != "") {
					edit_msg = s.toString().trim();
					screen_clean.setVisibility(View.VISIBLE);
				} else
					screen_clean.setVisibility(View.GONE);
				// This check on the trimmed field text decides the final visibility, so text made
				// only of spaces leaves the clean button hidden.
				if (StringUtils.isNullOrEmpty(screen_search.getText()
						.toString().trim())) {
					screen_clean.setVisibility(View.GONE);
				} else {
					screen_clean.setVisibility(View.VISIBLE);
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

	private void initData() {
		mdialog = Utils.showProcessDialog(mContext, "正在加载，清稍后...");
		screen_ll = (LinearLayout) findViewById(R.id.screen_ll);
		screen_yx = (LinearLayout) findViewById(R.id.screen_yx);
		screen_search = (EditText) findViewById(R.id.screen_search);
		screen_clean = (Button) findViewById(R.id.screen_clean);
		screen_sure = (Button) findViewById(R.id.screen_sure);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		screen_grid_houseState = (MyGridView) findViewById(R.id.screen_grid_houseState);
		screen_grid_houseUsed = (MyGridView) findViewById(R.id.screen_grid_houseUsed);
		screen_grid_houseStyle = (MyGridView) findViewById(R.id.screen_grid_houseStyle);
		screen_grid_genjin = (MyGridView) findViewById(R.id.screen_grid_genjin);
		houseStateName_list = new ArrayList<String>();
		houseUsedName_list = new ArrayList<String>();
		houseStyleName_list = new ArrayList<String>();
		genjinName_list = new ArrayList<String>();
		houseStateId_list = new ArrayList<String>();
		houseUsedId_list = new ArrayList<String>();
		houseStyleId_list = new ArrayList<String>();
		genjinId_list = new ArrayList<String>();

		// The header back button either returns the filter unchanged or asks whether to discard
		// it, depending on whether the text or any grid changed.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_msg = screen_search.getText().toString();
				// isSame here is the static flag set on grid taps, not the isSame() method.
				// Because the flag is static, it outlives this activity until it is reset after
				// setResult or on discard.
				if (!edit_msg.equals(zedit_msg) || isSame) {
					// The untrimmed field text is compared with the caller's text; for example, if
					// "abc" was passed in, the text is still "abc" and no grid was tapped, the
					// else branch runs instead of the dialog.
					isConfirme();
				} else {
					// Code 251 lets the caller tell this unchanged return apart from the 250 sent
					// by the confirm button.
					initPut();
					Intent intent = new Intent();
					intent.putExtra("edit_msg", edit_msg);
					intent.putExtra("houseState", houseState);
					intent.putExtra("houseUsed", houseUsed);
					intent.putExtra("houseStyle", houseStyle);
					intent.putExtra("genjin", genjin);
					// Positions are sent as strings, the same form the m extras are parsed from in
					// initData.
					intent.putExtra("ihouseState", ihouseState + "");
					intent.putExtra("ihouseUsed", ihouseUsed + "");
					intent.putExtra("ihouseStyle", ihouseStyle + "");
					intent.putExtra("igenjin", igenjin + "");
					AgentApp.IS_FROM = 2;
					setResult(251, intent);
					finish();
					// finish only schedules the close, so this line still runs and clears the
					// static flag before the next filter screen opens.
					isSame = false;
				}
			}
		});
		// The z values are kept as they are, with no parsing, and are read only by initPut.
		zhouseState = getIntent().getStringExtra("houseState");
		zhouseUsed = getIntent().getStringExtra("houseUsed");
		zhouseStyle = getIntent().getStringExtra("houseStyle");
		zgenjin = getIntent().getStringExtra("genjin");
		zedit_msg = getIntent().getStringExtra("edit_msg");
		// The saved search text is shown again, which also fires the watcher and reveals the clean
		// button.
		if (!StringUtils.isNullOrEmpty(zedit_msg))
			screen_search.setText(zedit_msg);

		mhouseState = getIntent().getStringExtra("mhouseState");
		// The position extra must be a decimal integer string here, because Integer.parseInt
		// throws NumberFormatException on anything else.
		if (!StringUtils.isNullOrEmpty(mhouseState))
			ihouseState = Integer.parseInt(mhouseState);
		else
			ihouseState = -1;

		mhouseUsed = getIntent().getStringExtra("mhouseUsed");
		if (!StringUtils.isNullOrEmpty(mhouseUsed))
			ihouseUsed = Integer.parseInt(mhouseUsed);
		else
			ihouseUsed = -1;

		mhouseStyle = getIntent().getStringExtra("mhouseStyle");
		if (!StringUtils.isNullOrEmpty(mhouseStyle))
			ihouseStyle = Integer.parseInt(mhouseStyle);
		else
			ihouseStyle = -1;
		mgenjin = getIntent().getStringExtra("mgenjin");
		if (!StringUtils.isNullOrEmpty(mgenjin))
			igenjin = Integer.parseInt(mgenjin);
		else
			igenjin = -1;
		
		// type keeps its default when the extra is missing, since the grid click handlers call
		// type.equals. Only "2" hides the follow-up section.
		String extraType = getIntent().getStringExtra("type");
		if (extraType != null)
			type = extraType;
		if(!StringUtils.isNullOrEmpty(type)){
			if(type.equals("2")){
				screen_yx.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 判断是否和原来参数相同
	 */
	private boolean isSame() {
		// True only when none of the four categories holds an id and the current search text
		// equals the caller's text.
		if (StringUtils.isNullOrEmpty(houseState)
				&& StringUtils.isNullOrEmpty(houseUsed)
				&& StringUtils.isNullOrEmpty(houseStyle)
				&& StringUtils.isNullOrEmpty(genjin)
				&& zedit_msg.equals(edit_msg))
			return true;
		else
			return false;
	}

	/**
	 * 是否确认放弃本次筛选
	 */
	private void isConfirme() {
		// "是" closes the screen without calling setResult and clears the static flag, while "否"
		// only closes the dialog and keeps the current choices.
		new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("是否放弃本次筛选")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						isSame = false;
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel:// 取消
			// Clearing the text also fires the watcher; the cursor is hidden until the field is
			// tapped again.
			screen_search.setCursorVisible(false);
			screen_search.setText("");
			screen_clean.setVisibility(View.GONE);
			break;
		case R.id.screen_search:// 点击输入框
			// Shows the cursor again after a cancel has hidden it.
			screen_search.setCursorVisible(true);
			break;
		case R.id.screen_clean:// 清空
			screen_search.setText("");
			screen_clean.setVisibility(View.GONE);
			break;
		case R.id.screen_sure:// 确定
			// initPut runs before edit_msg is reassigned, so its search-text fallback is
			// overwritten and the returned text is always the trimmed field content.
			initPut();
			edit_msg = screen_search.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("edit_msg", edit_msg);
			intent.putExtra("houseState", houseState);
			intent.putExtra("houseUsed", houseUsed);
			intent.putExtra("houseStyle", houseStyle);
			intent.putExtra("genjin", genjin);
			intent.putExtra("ihouseState", ihouseState + "");
			intent.putExtra("ihouseUsed", ihouseUsed + "");
			intent.putExtra("ihouseStyle", ihouseStyle + "");
			intent.putExtra("igenjin", igenjin + "");
			AgentApp.IS_FROM = 2;// 设置数据从筛选来
			// Code 250 marks a confirmed filter, in contrast with 251 from the header back button.
			setResult(250, intent);
			finish();
			isSame = false;
			break;
		default:
			break;
		}
	}

	// 未选择的参数沿用前一页带过来的值
	private void initPut() {
		// A category falls back to the caller's id only when it has no chosen id and its grid was
		// never tapped. For example, with "3" passed in and no tap, "3" is returned; after
		// selecting and then deselecting a cell, "" is returned instead.
		if (StringUtils.isNullOrEmpty(houseState) && !adapter1.isTouch)
			houseState = zhouseState;
		if (StringUtils.isNullOrEmpty(houseUsed) && !adapter2.isTouch)
			houseUsed = zhouseUsed;
		if (StringUtils.isNullOrEmpty(houseStyle) && !adapter3.isTouch)
			houseStyle = zhouseStyle;
		if (StringUtils.isNullOrEmpty(genjin) && !adapter4.isTouch)
			genjin = zgenjin;
		// The search text falls back to the caller's text when it is null or empty.
		if (StringUtils.isNullOrEmpty(edit_msg))
			edit_msg = zedit_msg;
	}

	/**
	 * 筛选适配器
	 */
	class ScreenAdapter extends BaseAdapter {
		/**
		 * Shows one category's names as buttons and highlights the cell at position select.
		 */
		private Context context;
		private List<String> mlist;
		private List<String> mlist_id;
		private LayoutInflater inflater;
		/**
		 * Index of the highlighted cell, or -1 for none; the outer tap handlers write it directly
		 * before refreshing.
		 */
		public int select;// 页面选中标志
		/**
		 * Private, yet the outer activity reads and writes it, which Java allows for an inner
		 * class.
		 */
		private boolean isTouch = false;
		private int gridIndex;// gridview标志

		public ScreenAdapter(Context context, List<String> mlist,
				List<String> mlist_id, int gridIndex, int select) {
			this.context = context;
			this.mlist = mlist;
			this.mlist_id = mlist_id;
			this.gridIndex = gridIndex;
			this.select = select;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mlist.size();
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
			// Cells are recycled through the holder, so both the selected and unselected colors
			// must be set on every call, or a reused cell would keep an old highlight.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.screen_item2, null);
				holder.screen_btn = (TextView) convertView
						.findViewById(R.id.screen_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.screen_btn.setText(mlist.get(position));
			// A select of -1 matches no position, so every cell is drawn unselected.
			if (select == position) {
				holder.screen_btn.setTextColor(Color.parseColor("#ffffff"));
				holder.screen_btn.setBackgroundResource(R.drawable.register_btn);
			} else {
				holder.screen_btn.setTextColor(Color.parseColor("#0000ff"));
				holder.screen_btn
						.setBackgroundResource(R.drawable.home_statistic_bg);
			}

			return convertView;
		}

		class ViewHolder {
			TextView screen_btn;
		}
	}

	/**
	 * 获得房屋状况字典
	 */
	class ScreenAsynctask01 extends AsyncTask<Void, Void, List<ItemInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only here, at the start of the chain; the later tasks leave it
			// open.
			mdialog.show();
		}

		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			// Each loading task reads one named dictionary table through ToolsDatabaseManager on
			// the background thread.
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(
					ScreeningActivity01.this, "housestatus");
			return dbManager.GetList();
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			// Name and id are added at the same index, which is what lets the tap handlers read
			// mlist_id.get(position) for the tapped name.
			for (int i = 0; i < result.size(); i++) {
				houseStateName_list.add(result.get(i).name);
				houseStateId_list.add(result.get(i).id);
			}
			adapter1.notifyDataSetChanged();
			// Each task starts the next only after its own lists are filled, so the dictionaries
			// load one after another in the order 01, 02, 03, 05.
			new ScreenAsynctask02().execute();
		}
	}

	/**
	 * 获得房屋用途字典
	 */
	class ScreenAsynctask02 extends AsyncTask<Void, Void, List<ItemInfo>> {
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(
					ScreeningActivity01.this, "houseuse");
			return dbManager.GetList();
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			for (int i = 0; i < result.size(); i++) {
				houseUsedName_list.add(result.get(i).name);
				houseUsedId_list.add(result.get(i).id);
			}
			adapter2.notifyDataSetChanged();
			new ScreenAsynctask03().execute();
		}
	}

	/**
	 * 获得户型字典
	 */
	class ScreenAsynctask03 extends AsyncTask<Void, Void, List<ItemInfo>> {
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(
					ScreeningActivity01.this, "roomtype");
			return dbManager.GetList();
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			for (int i = 0; i < result.size(); i++) {
				houseStyleName_list.add(result.get(i).name);
				houseStyleId_list.add(result.get(i).id);
			}
			adapter3.notifyDataSetChanged();
			// This skips ScreenAsynctask04 and goes to the network task 05; 04 runs only as a
			// fallback from 05.
			new ScreenAsynctask05().execute();
		}
	}

	/**
	 * 获得意向跟进字典
	 */
	class ScreenAsynctask04 extends AsyncTask<Void, Void, List<ItemInfo>> {
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			ToolsDatabaseManager dbManager = new ToolsDatabaseManager(
					ScreeningActivity01.this, "intention");
			return dbManager.GetList();
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			// The dialog is dismissed and screen_ll shown even when the local list is empty.
			if (result.size() != 0) {
				for (int i = 0; i < result.size(); i++) {
					genjinName_list.add(result.get(i).name);
					genjinId_list.add(result.get(i).id);
				}
				adapter4.notifyDataSetChanged();
			}
			// Ends the loading chain on the fallback path, the same way ScreenAsynctask05 does on
			// success.
			mdialog.dismiss();
			screen_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 接口获取工具字典
	 */
	class ScreenAsynctask05 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws, which sends onPostExecute to the local fallback.
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "AllSelectItems");
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Parses the "item" entries under "intention" from the AllSelectItems reply; a
					// non-null list, even an empty one, ends the loading chain here.
					List<ItemInfo> ilist = XmlParserManager.getBeanList(result,
							"item", "intention", ItemInfo.class);
					if (ilist != null) {
						for (int i = 0; i < ilist.size(); i++) {
							genjinName_list.add(ilist.get(i).name);
							genjinId_list.add(ilist.get(i).id);
						}
						adapter4.notifyDataSetChanged();
						mdialog.dismiss();
						screen_ll.setVisibility(View.VISIBLE);

					} else
						new ScreenAsynctask04().execute();
				} else {
					new ScreenAsynctask04().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ScreenAsynctask04().execute();
			}
		}
	}

}
