/*
 * Shows an order's chosen materials grouped by room in an always-expanded list, lets the user add,
 * open, delete and submit them. A background task loads the rooms and products into two static
 * lists whose indices line up: group i of parentList belongs to room i of parentDataList. Each
 * group ends with an empty placeholder that the adapter draws as that group's summary row. Edits
 * change these lists directly, after which group totals are recomputed before the grand total and
 * the adapter is refreshed. On confirm the lists are turned into JSON without the placeholders and
 * posted, and the lists are emptied only in onDestroy.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.entity.MaterialList;
import com.solvivo.home.entity.MeterialResult;
import com.solvivo.home.entity.OrderProducts;
import com.solvivo.home.entity.ProductRooms;
import com.solvivo.home.entity.UpdateOrderProducts;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialListActivity extends BaseActivity {
	/**
	 * Products per room group; the last element of every group is an empty placeholder, so a group
	 * with no products has size 1. Static, so the data is kept beyond this activity's views until
	 * onDestroy clears it.
	 */
	public static List<ArrayList<OrderProducts>> parentList = new ArrayList<ArrayList<OrderProducts>>();
	/**
	 * Room records index-aligned with parentList; each totalmoney starts as the server value and
	 * is overwritten by getGroupMoney after edits.
	 */
	public static List<ProductRooms> parentDataList = new ArrayList<ProductRooms>();
	public static int RESULT_CODE_ITEM = 1;// 下跳到添加单个主材Item
	public static int RESULT_CODE_ADD = 2;
	private ExpandableListView lv;
	private MyAdapter adapter;
	private RelativeLayout rl_false;
	private LinearLayout ll_loading_error;
	private RelativeLayout rl_all;
	private Button btn_confirm;
	private TextView tv_allmoney;
	/**
	 * Edit mode: when true, group add buttons are hidden, the delete icon is shown on each product
	 * row and rows stop opening the detail screen.
	 */
	private boolean flag = false;
	private List<List<MaterialList>> deleteList = new ArrayList<List<MaterialList>>();
	private String orderid;// 订单号Id
	/**
	 * Progress dialog shared by both background tasks; whichever task starts last overwrites it,
	 * and each dismisses it when it finishes.
	 */
	private Dialog dialog;
	private int all_count = 0;// 该合同所有的主材数量
	private float all_money = 0;// 该合同下Group加起来的主材价格
	/**
	 * Set when a product is deleted here, and cleared when the user discards changes or a submit
	 * succeeds; being static, it keeps its value across instances of this screen.
	 */
	public static boolean haveChange = false;
	private int myGroup;// 用来判断添加主材从那个groupviewm来的
	private String changeType = "0";// 是否子类型有变化。1为变化，0为未变化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.materiallist);
		setLeft1("返回");
		setTitle("主材列表");
		setRight1("编辑");
		initData();
		setListner();
		// Read before the download task below is started, since that task sends it as the order
		// id.
		orderid = getIntent().getStringExtra("orderid");
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// Consuming the group click keeps groups from collapsing; all groups are expanded once the
		// data has loaded.
		lv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;// 返回true 不能展开
			}
		});
		new DownloadAsyncTask().execute();
	}

	private void setListner() {
		btn_confirm.setOnClickListener(this);
		ll_loading_error.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same decision as the back key: ask before leaving when there are changes, close
				// straight away for "0", and do nothing for any other changeType.
				if (haveChange) {
					isReturn();
				} else {
					if (changeType.equals("1")) {
						isReturn();
					} else if (changeType.equals("0")) {
						finish();
					}
				}
			}
		});
	}

	private void initData() {
		lv = (ExpandableListView) findViewById(R.id.lv);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
		rl_false = (RelativeLayout) findViewById(R.id.rl_false);
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the static lists so any change made to them while this screen was paused
		// shows up.
		adapter.updata();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed here; with no haveChange and a changeType other than
			// "0" or "1", pressing it does nothing.
			if (haveChange) {
				isReturn();
			} else {
				if (changeType.equals("1")) {
					isReturn();
				} else if (changeType.equals("0")) {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 updates changeType from the "changetype" extra; every other result,
		// cancel included, still recomputes the totals and redraws.
		if (resultCode == 3) {
			changeType = data.getStringExtra("changetype");
		}
		// Group totals must be recomputed first, because getMoney adds up the per-room totalmoney
		// values that getGroupMoney writes.
		getGroupMoney();
		getMoney();
		adapter.updata();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-已选主材详情详情", "点击", "提交");
			isConfirme();
			break;
		case R.id.ll_header_right:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-已选主材详情详情", "点击", "编辑/完成");
			// Toggles edit mode and swaps the header label; the redraw applies the new mode to
			// every visible row.
			if (flag) {
				setRight1("编辑");
				flag = false;
				adapter.updata();
			} else {
				flag = true;
				setRight1("完成");
				adapter.updata();
			}
			break;
		case R.id.ll_loading_error:// 重新加载
			new DownloadAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	private void isReturn() {
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次修改")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cleared before finishing because the static flag would otherwise carry
						// over to the next time the screen opens.
						haveChange = false;
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void isConfirme() {
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否提交所选主材")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The upload runs only after the user confirms in the dialog.
						new UpLoadAsyncTask().execute();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Drops a trailing ".00" for display, so "3.00" becomes "3" while "3.50" stays "3.50".
	 */
	private String getDoubleFloat(String count) {
		if (count.endsWith(".00")) {
			count = count.replace(".00", "");
		}
		return count;
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_false.setVisibility(View.GONE);
			dialog = ToastUtils.showProgressDialog(mContext, "正在加载");
		}

		private boolean isCancel;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The cancel marker is checked only once, before the request is made.
			if (!isCancel) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("messagename", "orderproducts");
					maps.put("gjsoufunid", mApp.getUserInfo().soufunid);
					maps.put("orderid", orderid);
					// A thrown exception leaves result null, which makes onPostExecute show the
					// error panel.
					result = AgentApi.getString(maps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				rl_all.setVisibility(View.VISIBLE);
				UtilsLog.i("MainActivity", result);
				try {
					MeterialResult deleteResult = XmlParserManager.getBean(result, MeterialResult.class);
					UtilsLog.i("MainActivity", deleteResult.toString());
					ArrayList<ProductRooms> rooms = XmlParserManager.getBeanList(result, "productroom",
							ProductRooms.class);
					if (rooms != null) {
						// Rooms are appended, not replaced; the lists are emptied only in
						// onDestroy, and a retry happens only after a null result, which adds
						// nothing.
						parentDataList.addAll(rooms);
					}
					ArrayList<ArrayList<OrderProducts>> daList = XmlParserManager.getDoubleBeanList(result,
							"orderproducts", "orderproduct", OrderProducts.class);
					if (daList != null) {
						for (int i = 0; i < daList.size(); i++) {
							if (daList.get(i) != null) {
								for (int j = 0; j < daList.get(i).size(); j++) {
									// Strips the price prefix from the unit, so "元/m2" splits into
									// "" and "m2" and the unit becomes "m2".
									if (daList.get(i).get(j).unit != null && daList.get(i).get(j).unit.startsWith("元/")) {
										String[] split = daList.get(i).get(j).unit.split("元/");
										daList.get(i).get(j).unit = split[1];
									}
								}
							}
						}
						parentList.addAll(daList);
					}
					// At this point the grand total is the sum of the server's per-room totalmoney
					// values, not a recomputation from prices.
					getMoney();
					// With no products at all, one group holding only the placeholder is made per
					// room so every room still shows a summary row.
					if (parentList.size() == 0) {
						for (int i = 0; i < parentDataList.size(); i++) {
							ArrayList<OrderProducts> orderList = new ArrayList<OrderProducts>();
							orderList.add(new OrderProducts());// 添加一个空作为ChildView添加图片的ItemView
							parentList.add(orderList);
						}
					} else {
						for (int i = 0; i < parentList.size(); i++) {
							parentList.get(i).add(new OrderProducts());// 添加一个空作为ChildView添加图片的ItemView
						}
					}
					UtilsLog.i("MainActivity", parentList.toString());
					adapter.updata();
					int count = lv.getCount();
					if (count == 0 && adapter != null) {
						return;
					}
					// Right after the refresh no group is expanded yet, so the list count equals
					// the group count and every group gets expanded.
					for (int i = 0; i < count; i++) {
						lv.expandGroup(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				onLoadingError();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	public void onLoadingError() {
		rl_false.setVisibility(View.VISIBLE);
		rl_all.setVisibility(View.GONE);
	}

	private void getMoney() {
		// Sums every room's totalmoney and skips empty ones, e.g. "25.00" and "10.5" give 35.5,
		// shown as "35.50".
		all_money = 0;
		for (int i = 0; i < parentDataList.size(); i++) {
			if (!StringUtils.isNullOrEmpty(parentDataList.get(i).totalmoney)) {
				float value = Float.parseFloat(parentDataList.get(i).totalmoney);
				all_money = all_money + value;
			}
		}
		tv_allmoney.setText(getTwoFloat(all_money));
	}

	/**
	 * 计算每个group的总价
	 */
	private void getGroupMoney() {
		float allprice = 0;
		for (int i = 0; i < parentList.size(); i++) {
			// The placeholder has no price or buycount, so it adds nothing; e.g. price "12.5" with
			// buycount "2.00" adds 25, and the room's total becomes "25.00".
			for (int j = 0; j < parentList.get(i).size(); j++) {
				if (!StringUtils.isNullOrEmpty(parentList.get(i).get(j).price)
						&& !StringUtils.isNullOrEmpty(parentList.get(i).get(j).buycount)) {
					float price = 0;
					float count = 0;
					UtilsLog.i("MY", parentList.get(i).get(j).buycount + "----" + parentList.get(i).get(j).price);
					price = Float.parseFloat(parentList.get(i).get(j).price);
					count = Float.parseFloat(parentList.get(i).get(j).buycount);
					allprice = allprice + count * price;

				}
			}
			// Needs parentDataList to hold an entry for every group index in parentList, since the
			// groups map to rooms by index.
			parentDataList.get(i).totalmoney = getTwoFloat(allprice);
			allprice = 0;
		}
	}

	private static String getTwoFloat(float f) {
		// Always two decimals with at least one integer digit: 3 gives "3.00" and 0.5 gives
		// "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(f);
	}

	private class UpLoadAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_false.setVisibility(View.GONE);
			dialog = ToastUtils.showProgressDialog(mContext, "正在加载");
		}

		private boolean isCancel;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancel) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("messagename", "updateOrderProducts");
					maps.put("soufunid", mApp.getUserInfo().soufunid);
					maps.put("mobile", mApp.getUserInfo().soufunmobile);
					maps.put("orderid", orderid);
					// The JSON is built from the shared lists on the background thread.
					String json = getAllJson();
					// The JSON is encoded with the platform default charset, and those bytes are
					// decoded as GB2312 before being sent as productjson.
					byte[] gbByte = json.getBytes();
					String gbString = new String(gbByte, "GB2312");
					maps.put("productjson", gbString);
					result = AgentApi.getStringPost(maps, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					UtilsLog.i("MainActivity", result);
					UpdateOrderProducts updateOrderProducts = XmlParserManager.getBean(result,
							UpdateOrderProducts.class);
					// On success both change markers are reset so leaving later asks nothing, and
					// the screen closes.
					if (updateOrderProducts.issuccess.equals("1")) {
						haveChange = false;
						changeType = "0";
						Utils.toast(mContext, "提交成功");
						finish();
					} else {
						// Shows the server's error message when there is one, otherwise a generic
						// failure message.
						if (!StringUtils.isNullOrEmpty(updateOrderProducts.errormessage)) {
							Utils.toast(mContext, updateOrderProducts.errormessage);
						} else {
							Utils.toast(mContext, "提交失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(mContext, "提交失败");
				}
			} else {
				Utils.toast(mContext, "网络连接异常，请稍候再试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts include the placeholder, so a room with two products reports three children.
			return parentList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return parentList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 返回不同类型的Item
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			int type = 0;
			// Only the last child is type 1, the summary row; e.g. in a group of size 3, child 2
			// is type 1 and children 0 and 1 are type 0.
			if (parentList.get(groupPosition).size() == childPosition + 1) {
				type = 1;
			}
			return type;
		}

		@Override
		public int getChildTypeCount() {
			// Declaring both types makes the list recycle views per type, so the holder taken from
			// getTag always matches the layout being reused.
			return 2;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolderP holderP;
			if (convertView == null) {
				holderP = new ViewHolderP();
				convertView = LayoutInflater.from(MaterialListActivity.this).inflate(R.layout.parent_list, null);
				holderP.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holderP.btn_add = (Button) convertView.findViewById(R.id.btn_add);
				convertView.setTag(holderP);
			} else {
				holderP = (ViewHolderP) convertView.getTag();
			}
			// In edit mode the add button stays in the layout but is hidden and not clickable.
			if (flag) {
				holderP.btn_add.setClickable(false);
				holderP.btn_add.setVisibility(View.INVISIBLE);
			} else {
				holderP.btn_add.setVisibility(View.VISIBLE);
				holderP.btn_add.setClickable(true);
				holderP.btn_add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-已选主材详情详情", "点击",
								"添加");
						Intent intent = new Intent(MaterialListActivity.this, MaterialLibraryActivity.class);
						// Records which group started the add, then opens the library with the
						// order id and group index under request code RESULT_CODE_ADD.
						myGroup = groupPosition;
						intent.putExtra("orderid", orderid);
						intent.putExtra("position", groupPosition);

						startActivityForResult(intent, RESULT_CODE_ADD);
					}
				});
			}
			UtilsLog.i("MainActivity", flag + "");

			holderP.tv_title.setText(parentDataList.get(groupPosition).roomname);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewholderC holderC;
			ViewholderC1 holderC1;
			int child_type = getChildType(groupPosition, childPosition);
			switch (child_type) {
			case 0:
				if (convertView == null) {
					holderC = new ViewholderC();
					convertView = LayoutInflater.from(MaterialListActivity.this).inflate(R.layout.child_list, null);
					holderC.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holderC.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
					holderC.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
					holderC.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holderC.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
					holderC.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
					holderC.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					holderC.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
					convertView.setTag(holderC);
				} else {
					holderC = (ViewholderC) convertView.getTag();
				}
				holderC.tv_name.setText(parentList.get(groupPosition).get(childPosition).title);
				holderC.tv_type.setText(parentList.get(groupPosition).get(childPosition).subcagoryname);
				holderC.tv_price.setText(parentList.get(groupPosition).get(childPosition).price);
				// The count is set only when buycount is non-empty, and is shown without a
				// trailing ".00".
				if (!StringUtils.isNullOrEmpty(parentList.get(groupPosition).get(childPosition).buycount)) {
					String count = parentList.get(groupPosition).get(childPosition).buycount;
					count = getDoubleFloat(count);
					holderC.tv_count.setText(count);
				}
				holderC.tv_unit.setText(parentList.get(groupPosition).get(childPosition).unit);
				holderC.ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the product detail with type "0", the product id, both positions
						// and the current buycount, under request code RESULT_CODE_ITEM.
						Intent intent = new Intent(MaterialListActivity.this, AddMaterialsActivity.class);
						myGroup = groupPosition;
						intent.putExtra("type", "0");
						intent.putExtra("productid", parentList.get(groupPosition).get(childPosition).productid);
						intent.putExtra("positiongroup", groupPosition);
						intent.putExtra("positionchild", childPosition);
						intent.putExtra("buycount", parentList.get(groupPosition).get(childPosition).buycount);
						startActivityForResult(intent, RESULT_CODE_ITEM);
					}
				});
				ImageLoader.getInstance()
						.displayImage(parentList.get(groupPosition).get(childPosition).defaultpic, holderC.iv_image);
				// In edit mode the delete icon is shown and the row no longer opens the detail
				// screen.
				if (flag) {
					holderC.iv_choose.setVisibility(View.VISIBLE);
					holderC.ll_item.setClickable(false);
				} else {
					holderC.iv_choose.setVisibility(View.INVISIBLE);
					holderC.ll_item.setClickable(true);
				}
				holderC.iv_choose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-已选主材详情详情", "点击",
								"删除");
						// Removes the product at the position captured when the row was bound,
						// then recomputes the group total before the grand total, marks the list
						// as changed and redraws.
						parentList.get(groupPosition).remove(childPosition);
						getGroupMoney();
						getMoney();
						haveChange = true;
						adapter.updata();
					}
				});
				break;
			case 1:
				if (convertView == null) {
					holderC1 = new ViewholderC1();
					convertView = LayoutInflater.from(MaterialListActivity.this).inflate(R.layout.child_list1, null);
					holderC1.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					holderC1.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					holderC1.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
					holderC1.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
					convertView.setTag(holderC1);
				} else {
					holderC1 = (ViewholderC1) convertView.getTag();
				}
				// Size 1 means only the placeholder is left, so the empty-state layout is shown
				// instead of the totals.
				if (parentList.get(groupPosition).size() == 1) {
					holderC1.rl_all.setVisibility(View.VISIBLE);
					holderC1.ll_all.setVisibility(View.GONE);
				} else {
					holderC1.rl_all.setVisibility(View.GONE);
					holderC1.ll_all.setVisibility(View.VISIBLE);
					try {
						// The group total is formatted again to two decimals; a value that fails
						// to parse leaves the old text in place.
						if (parentDataList.get(groupPosition).totalmoney != null) {
							float value = Float.parseFloat(parentDataList.get(groupPosition).totalmoney);
							String total = getTwoFloat(value);
							holderC1.tv_money.setText(total);
						}
					} catch (Exception e) {
					}

					// The product count leaves out the placeholder, so a group of size 3 shows
					// "2".
					holderC1.tv_count.setText(parentList.get(groupPosition).size() - 1 + "");
				}
				break;

			default:
				break;
			}

			UtilsLog.i("MainActivity", flag + "child");
			return convertView;
		}

		// 返回true，Child可以响应点击事件
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolderP {
			TextView tv_title;
			Button btn_add;
		}

		class ViewholderC {
			TextView tv_name;
			TextView tv_type;
			TextView tv_unit;
			TextView tv_price;
			LinearLayout ll_item;
			ImageView iv_image;
			TextView tv_count;
			ImageView iv_choose;
		}

		class ViewholderC1 {
			TextView tv_money;
			TextView tv_count;
			LinearLayout ll_all;
			RelativeLayout rl_all;
		}

		public void updata() {
			notifyDataSetChanged();
		}

	}

	/**
	 * ExpaListView 整个JSON
	 */
	public String getAllJson() {
		String Json = "{\"Product\":[";
		if (parentList.size() != 0) {
			for (int i = 0; i < parentList.size(); i++) {
				// The inner loop stops before the placeholder, so only real products are written.
				for (int j = 0; j < parentList.get(i).size() - 1; j++) {
					// No comma follows the second-to-last element of the last group; e.g. groups
					// [A, ph] and [B, C, ph] give {"Product":[A,B,C]}.
					if (j == parentList.get(i).size() - 2 && i == parentList.size() - 1) {
						Json = Json + getJson(parentList.get(i).get(j), parentDataList.get(i));
					} else {
						Json = Json + getJson(parentList.get(i).get(j), parentDataList.get(i)) + ",";
					}
				}
			}
		}
		// 最后一组为空时去掉多余的逗号
		if (Json.endsWith(",")) {
			Json = Json.substring(0, Json.length() - 1);
		}
		Json = Json + "]}";
		return Json;
	}

	/**
	 * ListView单个JSON { "ProductId": "21", "BuyCount": "10", "RoomId": "15" }
	 * 
	 * @param product
	 * @param room
	 * @return
	 */
	public String getJson(OrderProducts product, ProductRooms room) {
		// Every value is written as a quoted string, and BuyCount is sent in its stored form,
		// which is two decimals after it has been normalised.
		String json = "{\"ProductId\":" + "\"" + product.productid + "\"," + "\"BuyCount\":" + "\"" + product.buycount
				+ "\"," + "\"RoomId\":" + "\"" + room.roomid + "\"" + "}";

		return json;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the static lists here matters because the download appends to them, and the
		// next open of the screen would otherwise show this order's data twice.
		parentList.clear();
		parentDataList.clear();
	}

	public static void addParentList(int position, OrderProducts product) {
		try {
			// Removes the trailing placeholder, appends the product, then adds a new placeholder
			// so the placeholder stays last; a bad group index throws before anything changes.
			parentList.get(position).remove(parentList.get(position).size() - 1);
			parentList.get(position).add(product);
			parentList.get(position).add(new OrderProducts());
			String buycount = product.buycount;
			// buycount is normalised to two decimals, so "3" is stored as "3.00". A parse failure
			// is swallowed after the product and the placeholder have been added, leaving the
			// quantity as given.
			float value = Float.parseFloat(buycount);
			String count = getTwoFloat(value);
			product.buycount = count;
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param groupposition
	 *            组位置
	 * @param childposition
	 *            子项位置
	 * @param number
	 *            增加的数量
	 */
	public static void addParentListCount(int groupposition, int childposition, float number) {
		try {
			// Adds to the current quantity, so "2.00" plus 1.5 is stored as "3.50"; if the stored
			// value does not parse, the exception is logged and the quantity is left unchanged.
			float count = Float.parseFloat(parentList.get(groupposition).get(childposition).buycount);
			count += number;
			String productcount = getTwoFloat(count);
			parentList.get(groupposition).get(childposition).buycount = productcount;
		} catch (Exception e) {
			UtilsLog.i("MainActivity", "小数转换出现异常");
		}

	}

	public static void changeCount(int groupposition, int childposition, float number) {
		try {
			// Replaces the quantity outright, e.g. 4 is stored as "4.00"; bad indices are silently
			// ignored.
			parentList.get(groupposition).get(childposition).buycount = getTwoFloat(number);
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否存在已选的productid
	 * 
	 * @param position
	 *            组位置
	 * @param productid
	 * @return 所在位置，不存在时为-1
	 */
	public static int isHas(int position, String productid) {
		int has_flag = -1;// 用来判断是否有相同的主材ID，有普降的标记
		// Entries with an empty productid, such as the placeholder, are skipped; the scan stops at
		// the first match.
		for (int i = 0; i < parentList.get(position).size(); i++) {
			if (!StringUtils.isNullOrEmpty(parentList.get(position).get(i).productid)) {
				if (parentList.get(position).get(i).productid.equals(productid)) {
					has_flag = i;
					break;
				} else {
					has_flag = -1;
				}
			}
		}
		return has_flag;
	}
}
