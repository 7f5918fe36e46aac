/*
 * Shows one order's details and lets the user change its follow-up state. initData uses the user's
 * ebs_type to choose a mode: the request type, the message name, the parameter keys and the local
 * state table. Each onResume starts two background tasks. One fetches the order from the server
 * and fills the text views. The other loads the state options from a local database into parallel
 * name and id lists. A name picked in the popup is mapped back to its id through those lists and
 * sent in a change request, and the follow-up label is updated only when the server reports
 * success.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.ButlerOderInfo;
import com.solvivo.home.entity.ChangeDetailState;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.PickerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多详情
 */
public class NewOrderDetailsActivity extends BaseActivity {
	private ScrollView order_sv;
	private LinearLayout rank_ll_orderclick;
	private RelativeLayout rank_gd_rl_orderContainer, rank_gd_rl_constructionorder;
	private ProgressBar rank_gd_progress;
	private LinearLayout order_ll, orderDetail_ll_more;
	private Button orderDetail_btn_xz;
	private ImageView orderDetail_more, orderDetail_wv_more;
	private TextView ownername, estatename, shigongamout, orderstate, housestatusname, area, roomname, zxstylename,
			originsumamount, prezxdata, orderDetail_money, genjin_name, genjin;
	/**
	 * Soufuntype keeps "0" unless initData switches to construction mode, where it becomes "5".
	 * changeAfter and updateInfo are set by the picker callback before ChangeStateAsyncTask reads
	 * them.
	 */
	private String Soufuntype = "0", orderid, type, UpdateState, Soufunid, Soufunstate, youhuiMoney, DDState,changeAfter,updateInfo;
	private boolean Falg = true;
	/**
	 * list_name and list_id are rebuilt from the same result list in the same order, so index i in
	 * each refers to listInfo's entry i, which getId relies on.
	 */
	private List<ItemInfo> listInfo;
	private List<String> list_name, list_id;
	private ButlerOderInfo butleroderinfo = new ButlerOderInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_details);
		setTitle("订单详情");
		setLeft1("返回");
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new getOrderInfoAsyncTask().execute();
		new ChooseAsyncTask2().execute();
	}

	/**
	 * ebs_type "4" selects construction mode, and every other value selects designer mode.
	 * ebs_type must be non-null because equals is called on it.
	 */
	private void initData() {
		if (mApp.getUserInfo().ebs_type.equals("4")) {
			type = "2";
			Soufuntype = "5";
			UpdateState = "UpdateShigongState";
			Soufunid = "gzsfid";
			Soufunstate = "shigongstate";
			DDState = "施工跟进";
		} else {
			type = "1";
			UpdateState = "UpdateDesignerState";
			Soufunid = "designersfid";
			Soufunstate = "designerstate";
			DDState = "设计跟进";
		}
		orderid = getIntent().getStringExtra("orderid");
		ownername = (TextView) findViewById(R.id.ownername);
		estatename = (TextView) findViewById(R.id.estatename);
		shigongamout = (TextView) findViewById(R.id.shigongamout);
		orderstate = (TextView) findViewById(R.id.orderstate);
		housestatusname = (TextView) findViewById(R.id.housestatusname);
		area = (TextView) findViewById(R.id.area);
		roomname = (TextView) findViewById(R.id.roomname);
		zxstylename = (TextView) findViewById(R.id.zxstylename);
		originsumamount = (TextView) findViewById(R.id.originsumamount);
		prezxdata = (TextView) findViewById(R.id.prezxdata);
		orderDetail_money = (TextView) findViewById(R.id.orderDetail_money);
		genjin_name = (TextView) findViewById(R.id.genjin_name);
		genjin = (TextView) findViewById(R.id.genjin);
		orderDetail_more = (ImageView) findViewById(R.id.orderDetail_more);
		orderDetail_wv_more = (ImageView) findViewById(R.id.orderDetail_wv_more);
		orderDetail_ll_more = (LinearLayout) findViewById(R.id.orderDetail_ll_more);
		orderDetail_btn_xz = (Button) findViewById(R.id.orderDetail_btn_xz);
		order_sv = (ScrollView) findViewById(R.id.order_sv);
		order_ll = (LinearLayout) findViewById(R.id.order_ll);
		rank_gd_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder);
		rank_gd_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_gd_progress = (ProgressBar) findViewById(R.id.rank_gd_progress);
		listInfo = new ArrayList<ItemInfo>();
		list_name = new ArrayList<String>();
		list_id = new ArrayList<String>();
		}

	/**
	 * Finds the index of str in the name list and returns the id at that index in the item list.
	 * For example, names [A, B] with ids [3, 7] turn "B" into index 1 and id 7. A name that is not
	 * present gives index -1, and get then throws IndexOutOfBoundsException.
	 */
	private String getId(List<ItemInfo> mList, List<String> list, String str) {
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).id;
	}

	/*
	 * 加载中页面显示
	 */
	private void setReloadView() {
		// Any exception is swallowed, so a view that throws skips the visibility changes after it
		// in this block.
		try {
			order_sv.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/*
	 * 联网前页面显示
	 */
	protected void onPageLoadBefore() {
		try {
			order_sv.setVisibility(View.GONE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/*
	 * 联网成功后页面显示
	 */
	protected void onPageLoadSuccess() {
		try {
			order_sv.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/*
	 * 联网失败后，页面显示
	 */
	protected void onPageLoadError() {
		try {
			order_sv.setVisibility(View.GONE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			// Only the error state shows this retry area, and its click handler reruns onResume.
			rank_ll_orderclick.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * The activity itself is the listener, and onClick dispatches by view id.
	 */
	private void initListener() {
		orderDetail_wv_more.setOnClickListener(this);
		orderDetail_btn_xz.setOnClickListener(this);
		order_ll.setOnClickListener(this);
		rank_ll_orderclick.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_ll:
			// Tapping the header toggles the extra details section, and the arrow image is swapped
			// to match the new state.
			if (orderDetail_ll_more.getVisibility()==View.GONE) {
				orderDetail_ll_more.setVisibility(View.VISIBLE);
				orderDetail_more.setBackgroundResource(R.drawable.up_image);
			}else {
				orderDetail_ll_more.setVisibility(View.GONE);
				orderDetail_more.setBackgroundResource(R.drawable.down_image);
			}
			break;
		case R.id.orderDetail_btn_xz:
			// The popup gets list_name as it is at click time, so it has no options if
			// ChooseAsyncTask2 has not yet finished.
			PickerPopWindow popWindow= new PickerPopWindow(NewOrderDetailsActivity.this, list_name, 0, DDState) {
				@Override
				public void typeSeleted(String type) {
					// The chosen name is kept so the label can show it once the server confirms,
					// and its id is what gets sent.
					changeAfter = type;
					updateInfo = getId(listInfo, list_name, type);
					new ChangeStateAsyncTask().execute();
					};
				};
			popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.rank_ll_orderclick:
			// Calling onResume directly restarts both loads, and the order load first switches the
			// page back to its loading view.
			onResume();
			break;
		case R.id.ll_header_left:
			finish();
			break;
		default:
			break;
		}
	}
	/*
	 * 获取列表信息
	 */
	class ChooseAsyncTask2 extends AsyncTask<Void, Void, List<ItemInfo>> {
		ToolsDatabaseManager dbManager;

		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			// The table name follows the mode: "shigongstate" when Soufuntype is "5", otherwise
			// "designerstate".
			if (Soufuntype.equals("5")) {
				dbManager = new ToolsDatabaseManager(NewOrderDetailsActivity.this, "shigongstate");
			} else {
				dbManager = new ToolsDatabaseManager(NewOrderDetailsActivity.this, "designerstate");
			}
			listInfo = dbManager.GetList();
			return listInfo;
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			// Both lists are cleared before refilling, so repeated onResume calls do not append
			// duplicates or shift indices out of line with listInfo.
			list_name.clear();
			list_id.clear();
			for (int i = 0; i < result.size(); i++) {
				list_name.add(result.get(i).name);
				list_id.add(result.get(i).id);
			}
		}
	}

	/*
	 * 修改状态
	 */
	class ChangeStateAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The key names come from initData. In construction mode, for example, the request
			// carries gzsfid set to the user's soufunid and shigongstate set to the selected id.
			map.put("messagename", UpdateState);
			map.put("orderid", orderid);
			map.put(Soufunid, mApp.getUserInfo().soufunid);
			map.put(Soufunstate, updateInfo);
			String result = null;
			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ChangeDetailState detailState = null;
			try {
				// A null or unparsable result throws here and is caught, and the failure toast is shown.
				detailState = XmlParserManager.getBean(result, ChangeDetailState.class);
				// Only issuccess "1" updates the label, and any other value leaves the old text
				// and shows the failure toast.
				if (detailState.issuccess.equals("1")) {
					Utils.toast(mContext, "提交成功");
					genjin_name.setText(changeAfter);
				} else {
					Utils.toast(mContext, "提交失败,请稍后再试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toast(mContext, "提交失败,请稍后再试");
			}
		}
	}



	/*
	 * 获取订单详情
	 */
	class getOrderInfoAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The content is hidden and the progress bar is shown before the request runs.
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "OrderInfo");
			map.put("orderid", orderid);
			map.put("gjsoufunid", mApp.getUserInfo().soufunid);
			// type is "2" in construction mode and "1" otherwise, as set in initData.
			map.put("type", type);
			String result = null;
			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null response shows the retry view. A parse exception inside the try
			// also shows the retry view.
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					butleroderinfo = XmlParserManager.getBean(result, "root", ButlerOderInfo.class);

					String Tmoney, changestate;
					if (butleroderinfo != null) {
						// The mode decides the field labels and which amount, state name and
						// discount fields are read from the parsed order.
						if (Soufuntype.equals("5")) {
							orderDetail_money.setText("施   工   费   用：");
							genjin.setText("施   工   跟   进：");
							Tmoney = butleroderinfo.shigongamout;
							changestate = butleroderinfo.shigongstatename;
							youhuiMoney = butleroderinfo.shigongyouhui;
						} else {
							orderDetail_money.setText("设   计   费   用：");
							Tmoney = butleroderinfo.designeramout;
							changestate = butleroderinfo.designerstatename;
							genjin.setText("设   计   跟   进：");
							youhuiMoney = butleroderinfo.designeryouhui;
						}

						// An empty string and "0" both count as no value here and in the field
						// checks below, and a blank is shown.
						if (butleroderinfo.estatename != null && !butleroderinfo.estatename.equals("")
								&& !butleroderinfo.estatename.equals("0")) {
							estatename.setText(butleroderinfo.estatename);
						} else {
							estatename.setText("");
						}

						String strName = butleroderinfo.ownername;
						if (strName != null && !strName.equals("") && !strName.equals("0")) {
							// A non-empty owner name is passed through StringUtils.getStarStr with
							// positions 1 and length minus 1 before it is shown.
							ownername.setText(StringUtils.getStarStr(strName, 1, strName.length() - 1));
						} else {
							ownername.setText("");
						}

						// The shown fee is the amount minus the discount. For example, "12000" and
						// "2000" give 10000, which is formatted and followed by 元. A result of
						// zero or less shows a blank. A null or non-numeric string throws here,
						// and the catch block shows the retry view.
						double parseDouble = Double.parseDouble(Tmoney);
						double youhui = Double.parseDouble(youhuiMoney);
						double money = parseDouble - youhui;
						if (money > 0) {
							shigongamout.setText(StringUtils.formatNumberTow(money) + "元");
						} else {
							shigongamout.setText("");
						}

						if (butleroderinfo.orderstate != null && !butleroderinfo.orderstate.equals("")
								&& !butleroderinfo.orderstate.equals("0")) {
							orderstate.setText(butleroderinfo.orderstate);
						} else {
							orderstate.setText("");
						}
						if (butleroderinfo.housestatusname != null && !butleroderinfo.housestatusname.equals("")
								&& !butleroderinfo.housestatusname.equals("0")) {
							housestatusname.setText(butleroderinfo.housestatusname);
						} else {
							housestatusname.setText("");
						}

						if (butleroderinfo.area != null && !butleroderinfo.area.equals("0") && !butleroderinfo.area.equals("")) {
							area.setText(butleroderinfo.area + "平米");
						} else {
							area.setText("");
						}

						if (butleroderinfo.roomname != null && !butleroderinfo.roomname.equals("")
								&& !butleroderinfo.roomname.equals("0")) {
							roomname.setText(butleroderinfo.roomname);
						} else {
							roomname.setText("");
						}

						if (butleroderinfo.zxstylename != null && !butleroderinfo.zxstylename.equals("")
								&& !butleroderinfo.zxstylename.equals("0")) {
							zxstylename.setText(butleroderinfo.zxstylename);
						} else {
							zxstylename.setText("");
						}
						// Only a budget of exactly zero is blanked, because the test is != 0. A
						// null or non-numeric budget throws and leads to the retry view.
						double parseDouble2 = Double.parseDouble(butleroderinfo.zxbudget);
						if (parseDouble2 != 0) {
							originsumamount.setText(StringUtils.formatNumberTow(parseDouble2) + "元");
						} else {
							originsumamount.setText("");
						}

						if (butleroderinfo.prezxdata != null && !butleroderinfo.prezxdata.equals("0")
								&& !butleroderinfo.prezxdata.equals("")) {
							// substring from 0 to the full length keeps the whole formatted date.
							prezxdata.setText(StringUtils.formatDate(butleroderinfo.prezxdata).substring(0,
									StringUtils.formatDate(butleroderinfo.prezxdata).length()));
						} else {
							prezxdata.setText("");
						}

						if (butleroderinfo.orderamount != null && !butleroderinfo.orderamount.equals("")
								&& !butleroderinfo.orderamount.equals("0")) {
							genjin_name.setText(butleroderinfo.orderamount);
						} else {
							genjin_name.setText("");
						}

						// This step sets genjin_name whatever the previous one wrote. It shows the
						// state name, or a blank when the name is "0", and a null state name
						// throws and leads to the retry view.
						if (!changestate.equals("0")) {
							genjin_name.setText(changestate);
						} else {
							genjin_name.setText("");
						}

						// The content is shown only after every field has been set. An exception
						// earlier in the block shows the retry view instead.
						onPageLoadSuccess();

					} else {
						// A parse that returns null is treated like a failed request.
						onPageLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}
}
