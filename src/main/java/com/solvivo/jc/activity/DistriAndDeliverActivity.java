/*
 * Shows one order's material shipping records as a paged list in one of three modes, chosen by the
 * "from" extra: 0 for distributed, 1 for awaiting receipt, 2 for returned. onCreate reads the
 * extras, applyListType sets the request action and title, then loadData fetches page by page into
 * shippingList, the same list the inner adapter renders. Mode 1 also has an edit mode in which
 * tapping a row flips its iseditinfo flag, and selectState and the bottom confirm buttons follow
 * the number of flagged rows. Confirming sends the flagged ids to IsReceipt, then leaves edit mode
 * and reloads from page 1 one second later.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ShippingInfo;
import com.solvivo.jc.entity.ShippingInfo.ShippingInfoItem;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 物料 已配货/待收货/已退货 列表
 */
public class DistriAndDeliverActivity extends BaseActivity implements XListView.XListViewListener {
	@ViewInject(id = R.id.rl_head)
	private RelativeLayout headLayout;//头部显示隐藏布局
	@ViewInject(id = R.id.ll_radio_0_n)
	private LinearLayout selectAllLayout;//全选或反选
	@ViewInject(id = R.id.iv_radio_0_n)
	private ImageView selectAllIcon;//全选或反选按钮
	@ViewInject(id = R.id.distri_list)
	private XListView listView;//列表
	@ViewInject(id = R.id.ll_distri_bottom)
	private LinearLayout bottomLayout;//底部按钮布局
	@ViewInject(id = R.id.btn_buy_true)
	private LinearLayout confirmLayout;//确认完成按钮
	@ViewInject(id = R.id.btn_buy_false)
	private Button confirmButton;//确认未完成按钮
	@ViewInject(id = R.id.tv_selectcount)
	private TextView selectCountText;//已选择中的数量
	@ViewInject(id = R.id.rl_content)
	private RelativeLayout contentLayout;//主体内容页面
	@ViewInject(id = R.id.rl_linkperson_wu)
	private RelativeLayout emptyLayout;//空页面
	@ViewInject(id = R.id.tv_linkperson_wu)
	private TextView emptyText;//空文字提示
	@ViewInject(id = R.id.rl_linkperson_error)
	private RelativeLayout errorLayout;//失败布局
	@ViewInject(id = R.id.ll_linkpersonclick)
	private LinearLayout retryLayout;//重试布局
	@ViewInject(id = R.id.linkperson_progress)
	private ProgressBar loadingProgress;//加载进度

	private ShippingItemAdapter adapter;//适配器
	private UserInfo userInfo; //用户信息实体对象
	private boolean editMode = false;//编辑模式
	private int selectState = 0;//选择状态 默认为未选择 0未选择 1选择中 2 已全选
	private List<ShippingInfo.ShippingInfoItem> shippingList = new ArrayList<ShippingInfo.ShippingInfoItem>();//列表数据实体类
	/**
	 * totalCount holds the count reported with the latest page; onLoadMore compares it with
	 * shippingList.size() to decide whether to request another page.
	 */
	private int totalCount = 0, page = 1;//数据总数及当前页数
	private String orderId = "", apiAction = "";//订单号及调用接口不同时的参数传递
	private int pageSize = 20;//每页条数
	/**
	 * While true, each list request shows the full-screen loading state; it turns false after the
	 * first page with items and back to true when a failure leaves the list empty.
	 */
	private boolean isFirstLoad = true;//是否第一次加载
	private String listType = "";//页面接收的类型 已配货 待收货 已退货

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_aistrianddeliver_layout);
		setLeft1("返回");//头部返回
		userInfo = mApp.getUserInfo2();//初始化用户实体
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");//获取订单号
		listType = intent.getStringExtra("from");//获取传递过来的参数
		bindListeners();//绑定事件
		// This must run before loadData because it sets apiAction, the action every list request
		// uses. A "from" value other than 0, 1 or 2 leaves apiAction empty, and a missing or
		// non-numeric value makes parseInt throw.
		applyListType(Integer.parseInt(listType));//根据木板不同的分支操做,设置特有的功能
		adapter = new ShippingItemAdapter(mContext, shippingList);//设置适配器
		listView.setAdapter(adapter);
		loadData();
		updateBottomButtons(false);//刷新底部按钮状态
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The select-all header is shown on resume only while edit mode is on, so it matches the
		// header button.
		headLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * In mode 1 the header button gets its label here but stays disabled; loadData enables it only
	 * when a page with items arrives, so edit mode cannot start on an empty list. For view-only
	 * users the bottom bar is hidden and no label is set.
	 */
	private void applyListType(int from) {
		switch (from) {
			case 0:
				//已配货
				apiAction = "DistributionList";
				setTitle("已配货");
				bottomLayout.setVisibility(View.GONE);
				break;
			case 1:
				AuthDBManager authDBManager = new AuthDBManager(mContext);//确定当前tab可操做
				boolean isview = authDBManager.isOnlyView(AuthDBManager.PageAuth.Materialapply.value());
				apiAction = "DeliveryList";
				setTitle("待收货");

				if (isview) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					setRight1("选择");
					baseLayout.ll_header_right.setClickable(false);
					baseLayout.ll_header_right.setEnabled(false);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				apiAction = "ReturnList";
				setTitle("已退货");
				bottomLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 停止下拉刷新及加载更多
	 * */
	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * page is raised before the check. When every reported record is already in the list, no
	 * request is sent and a toast is shown instead.
	 */
	@Override
	public void onLoadMore() {
		page++;
		if (totalCount == shippingList.size()) {
			listView.stopLoadMore();
			ToastUtils2.showToast(this, "暂无更多数据!");
		} else {
			loadData();
		}
	}

	private void bindListeners() {
		selectAllLayout.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		// Paging is load-more only; pull-to-refresh is off, which is why onRefresh has no body.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		retryLayout.setOnClickListener(this);
	}

	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	private void showErrorView() {
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * The loading state reuses the error container, with the progress bar shown and the retry area
	 * hidden; showRetry swaps those two.
	 */
	protected void showLoading() {
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showList() {
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showRetry() {
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 返回选择数量
	 * */
	private int countSelected() {
		// Walks the whole list on each call; toggleItem calls it several times per tap.
		int num = 0;
		for (ShippingInfoItem shippinginfo : shippingList) {
			if (shippinginfo.iseditinfo) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 传递过去的id字符串
	 * */
	private String getSelectedIds() {
		// Joins the flagged ids with "|" and then cuts from the last "|" on. For example, ids 5
		// and 8 build "5|8|", which is returned as "5|8". With nothing flagged, lastIndexOf gives
		// -1 and substring throws.
		String iDstr = "";
		for (ShippingInfoItem shippinginfo : shippingList) {
			if (shippinginfo.iseditinfo) {
				iDstr += shippinginfo.id + "|";
			}
		}
		return iDstr.substring(0, iDstr.lastIndexOf("|"));
	}

	/**
	 * 全选全反选功能
	 * */
	private void updateSelectAllIcon(int selecttype, boolean iswhere) {
		// With iswhere false (the select-all tap) this flips the state: 0 or 1 becomes 2 with a
		// checked icon, and 2 becomes 0 with an unchecked icon. With iswhere true (a row tap) the
		// state is left alone and only the icon is matched to it.
		switch (selecttype) {
		case 0:
		case 1:
			if (iswhere) {
				selectAllIcon.setBackgroundResource(R.drawable.circle_select_false);
			} else {
				selectAllIcon.setBackgroundResource(R.drawable.circle_select_true);
				selectState = 2;
			}
			break;
		case 2:
			if (iswhere) {
				selectAllIcon.setBackgroundResource(R.drawable.circle_select_true);
			} else {
				selectAllIcon.setBackgroundResource(R.drawable.circle_select_false);
				selectState = 0;
			}
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 底部按钮可点击或不可点击状态
	 * */
	private void updateBottomButtons(boolean isConfirm) {
		// The disabled branch also clears the selected-count text, so a count never shows next to
		// disabled buttons.
		if (isConfirm) {
			confirmLayout.setClickable(true);
			confirmLayout.setEnabled(true);
			confirmButton.setClickable(true);
			confirmButton.setEnabled(true);

			confirmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm));
			confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm));
		} else {
			confirmLayout.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			confirmButton.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			confirmLayout.setClickable(false);
			confirmLayout.setEnabled(false);
			confirmButton.setClickable(false);
			confirmButton.setEnabled(false);
			selectCountText.setText("");
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_radio_0_n:
			// The state is flipped first and the branch reads the new value. From a partial
			// selection (1), a tap selects every row; from all selected (2), it clears every row.
			updateSelectAllIcon(selectState, false);
			if (selectState == 0) {//取消全选
				bottomLayout.setVisibility(View.VISIBLE);
				updateBottomButtons(false);
				for (ShippingInfoItem shippinginfo : shippingList) {
					shippinginfo.iseditinfo = false;
				}
			} else if (selectState == 2) {//全选
				selectCountText.setText("(" + shippingList.size() + ")");
				bottomLayout.setVisibility(View.VISIBLE);
				updateBottomButtons(true);
				for (ShippingInfoItem shippinginfo : shippingList) {
					shippinginfo.iseditinfo = true;
				}
			}
			adapter.notifyDataSetChanged();//刷新列表数据
			break;
		case R.id.btn_buy_true://确认完成
			submitReceipt("0");
			break;
		case R.id.btn_buy_false://确认未完成
			submitReceipt("1");
			break;
		case R.id.ll_linkpersonclick://重新加载
			loadData();
			break;
		case R.id.ll_header_right:
			LogUtils.debug("str", "点击");
			// The visibility of the select-all header decides the direction. Leaving edit mode
			// clears every flag and resets selectState, so no old selection survives into the next
			// edit session.
			if (headLayout.getVisibility() == View.VISIBLE) {
				headLayout.setVisibility(View.GONE);
				editMode = false;
				setRight1("选择");
				for (ShippingInfoItem shippinginfo : shippingList) {
					shippinginfo.iseditinfo = false;
				}
				bottomLayout.setVisibility(View.VISIBLE);
				selectState = 0;
				updateBottomButtons(false);
			} else if (headLayout.getVisibility() == View.GONE) {
				headLayout.setVisibility(View.VISIBLE);
				setRight1("取消");
				selectAllIcon.setBackgroundResource(R.drawable.circle_select_false);
				editMode = true;
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交收货
	 * */
	private void submitReceipt(String isreceiptype) {
		// Created on the UI thread for each submit; message 1 fires the reload after the success
		// toast.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					loadData();
				}
				super.handleMessage(msg);
			}
		};
		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		getauthsmap.put("type", isreceiptype);
		// getSelectedIds needs at least one flagged row; the confirm buttons are only enabled
		// after something is selected.
		getauthsmap.put("idstr", getSelectedIds());
		mHttpApi.request(paramFactory("v3.7", true, "IsReceipt", getauthsmap, true), new AjaxCallBack() {
			// The dialog is built with the callback, shown in onStart and dismissed on both
			// success and failure.
			final Dialog dialog = ToastUtils2.createProgressDialog(DistriAndDeliverActivity.this, "正在提交，请稍后...");
			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			public void onStart() {
				super.onStart();
				dialog.show();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty response only closes the dialog, with no toast and no reload.
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						RequestResult result = JsonParser.parse(t, RequestResult.class);
						if ("1".equals(result.issuccess)) {
							ToastUtils2.showToast(mContext, "提交成功!");
							selectState=0;
							headLayout.setVisibility(View.GONE);
							editMode = false;
							// page goes back to 1 before the delayed reload so that loadData
							// replaces the list rather than appending to it.
							page = 1;
							handler.sendEmptyMessageDelayed(1, 1000);//1秒后自动刷新页面
							setRight1("选择");
							updateBottomButtons(false);
						} else {
							ToastUtils2.showToast(mContext, "提交失败!");
						}
					} catch (Exception e) {
						ToastUtils2.showToast(mContext, "提交失败!");
						LogUtils.debug("str", "报错--" + e.getMessage());
					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				ToastUtils2.showToast(mContext, strMsg);
			}
		}, true);
	}

	private void loadData() {
		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		// page and pageSize are sent as strings; orderId ties every page to the same order.
		getauthsmap.put("page", "" + page);
		getauthsmap.put("pagesize", "" + pageSize);
		getauthsmap.put("ConductType", "0");
		mHttpApi.request(paramFactory("v3.7", true, apiAction, getauthsmap, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (isFirstLoad) {
					showLoading();
				}
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
				try {
					if (!isEmpty) {
						stopRefresh();
						// The whole response is lowercased before parsing, so the lower-case
						// entity fields such as count, distrilist and returnlist match, and every
						// string value is lowercased as well.
						ShippingInfo jsonbean = JsonParser.parse(t.toLowerCase(), ShippingInfo.class);
						totalCount = jsonbean.count;
						if (totalCount > 0) {
							showList();
							isFirstLoad = false;
							// Page 1 replaces the list; later pages are appended to it.
							if (page == 1) {
								shippingList.clear();
							}
							if ("0".equals(listType)) {
								shippingList.addAll(jsonbean.distrilist);
							} else if ("1".equals(listType)) {
								baseLayout.ll_header_right.setClickable(true);
								baseLayout.ll_header_right.setEnabled(true);
								// New rows in mode 1 arrive unflagged. Rows already in the list
								// keep their flags, so selectState below is recomputed from the
								// whole list.
								for (ShippingInfoItem shippinginfo : jsonbean.distrilist) {
									shippinginfo.iseditinfo = false;
								}
								selectAllIcon.setBackgroundResource(R.drawable.circle_select_false);
								shippingList.addAll(jsonbean.distrilist);
								selectState = countSelected() > 0 ? 1 : 0;
							} else if ("2".equals(listType)) {
								shippingList.addAll(jsonbean.returnlist);
							}
							adapter.update(shippingList);
						} else {
							// A zero count in mode 1 disables the header button, so edit mode
							// cannot be entered on an empty page.
							if ("1".equals(listType)) {
								baseLayout.ll_header_right.setClickable(false);
								baseLayout.ll_header_right.setEnabled(false);
							}
							showEmptyView();
						}
					} else {
						stopRefresh();
						// An empty body with no rows yet shows retry. If rows are already shown,
						// page is stepped back so the next load-more asks for the same page again.
						if (shippingList.size() == 0) {
							isFirstLoad = true;
							showRetry();
						} else if (page > 1) {
							page--;
						}
					}
				} catch (Exception e) {
					showRetry();
					stopRefresh();
					isFirstLoad = true;
					LogUtils.debug("str", "报错--" + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopRefresh();
				// Failure mirrors the empty-body path: with no rows it shows retry and disables
				// the header button; otherwise page is stepped back, for example from 3 to 2, so
				// paging resumes where it stopped.
				if (shippingList.size() == 0) {
					baseLayout.ll_header_right.setClickable(false);
					baseLayout.ll_header_right.setEnabled(false);
					isFirstLoad = true;
					showRetry();
					ToastUtils2.showToast(DistriAndDeliverActivity.this, "网络异常!");
				} else {
					if (page > 1) {
						page--;
					}
					ToastUtils2.showToast(DistriAndDeliverActivity.this, "网络异常!");
				}
			}
		}, true);
	}

	private class ShippingItemAdapter extends BaseListAdapter<ShippingInfoItem> {

		public ShippingItemAdapter(Context context, List<ShippingInfoItem> values) {
			super(context, values);
		}

		@Override
		public View getItemView(View convertView, final int position) {
			// Rows are inflated once and reused through the ViewHolder kept in the view tag, so
			// every branch below must set each visibility it relies on.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_materialorder_item_layout, null);
				holder.topLine = convertView.findViewById(R.id.view_xian_top);
				holder.payOkIcon = (ImageView) convertView.findViewById(R.id.iv_payok);
				holder.payOkBottomIcon = (ImageView) convertView.findViewById(R.id.iv_payokbottom);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.materialNameText = (TextView) convertView.findViewById(R.id.tv_materialname);
				holder.materialTypeText = (TextView) convertView.findViewById(R.id.tv_materialtype);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_materialone);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_materialnum);
				holder.totalText = (TextView) convertView.findViewById(R.id.tv_materialtotal);
				holder.normalLayout = (RelativeLayout) convertView.findViewById(R.id.rl_xian);
				holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_radio_0_n);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_item_radio_0_n);
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white_gray_bg));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShippingInfoItem shippingInfo = shippingList.get(position);
			if (shippingInfo != null) {
				holder.timeText.setText(StringUtils.formatDate("yyyy-MM-dd", shippingInfo.createtime));
				holder.materialNameText.setText(shippingInfo.materialname);
				holder.priceText.setText("￥" + shippingInfo.price);
				holder.numText.setText("" + shippingInfo.count);
				holder.totalText.setText("￥" + shippingInfo.allprice);
			}
			if (position > 0) {
				// payOkIcon marks the first row of each creation time: it shows when this row's
				// createtime differs from the row above. Row 0 always shows it, set further down.
				if (!mValues.get(position).createtime.equals(mValues.get(position - 1).createtime)) {
					holder.payOkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.payOkIcon.setVisibility(View.GONE);
				}
			}
			// Modes 0 and 2 disable their rows, so the click listener set below does not toggle
			// them.
			if ("0".equals(listType) || "2".equals(listType)) {//已配货已退货
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.checkLayout.setVisibility(View.GONE);
				convertView.setClickable(false);
				convertView.setFocusable(false);
				convertView.setEnabled(false);
			}
			// Row 0 hides its top line, so the list has no separator above its first item.
			if (position == 0) {//第一条隐藏顶部线
				holder.payOkIcon.setVisibility(View.VISIBLE);
				holder.topLine.setVisibility(View.INVISIBLE);
			} else{
				holder.topLine.setVisibility(View.VISIBLE);
			}
			if ("1".equals(listType)){//待收货
				if (editMode) {//编辑模式, 显示选择按钮
					holder.normalLayout.setVisibility(View.GONE);
					holder.checkLayout.setVisibility(View.VISIBLE);
					if (shippingInfo.iseditinfo) {
						holder.checkIcon.setBackgroundResource(R.drawable.circle_select_true);
					} else {
						holder.checkIcon.setBackgroundResource(R.drawable.circle_select_false);
					}
				} else {//不是编辑模式, 显示正常item的布局
					holder.normalLayout.setVisibility(View.VISIBLE);
					holder.checkLayout.setVisibility(View.GONE);
				}
				// In mode 1, rows are tappable only in edit mode, which keeps toggleItem from
				// firing while check boxes are hidden.
				if(editMode){
					convertView.setClickable(true);
					convertView.setFocusable(true);
					convertView.setEnabled(true);
				}else {
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setEnabled(false);
				}
			}
			// The listener captures this position's holder and item, so a tap always flips the row
			// being shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleItem(holder, shippingInfo, shippingInfo.iseditinfo);
				}
			});
			return convertView;
		}

		/**
		 * 切换单个条目的选中状态
		 */
		private void toggleItem(ViewHolder holder, ShippingInfoItem shippingInfo, boolean iseditinfo) {
			// The flag passed in is the item's current value, read at tap time, so each tap flips
			// it.
			if (iseditinfo) {//已选中则取消选中
				holder.checkIcon.setBackgroundResource(R.drawable.circle_select_false);
				shippingInfo.iseditinfo = false;
			} else {//未选中则选中
				holder.checkIcon.setBackgroundResource(R.drawable.circle_select_true);
				shippingInfo.iseditinfo = true;
			}
			// The new state comes from the flag count. For example, with 3 rows, 2 flagged gives
			// 1, 3 flagged gives 2 and none gives 0.
			if (countSelected() == shippingList.size()) {//此时为全选状态
				selectState = 2;
			} else if (countSelected() == 0) {//未选择状态
				selectState = 0;
				bottomLayout.setVisibility(View.VISIBLE);
			} else {//此时为选择状态
				selectState = 1;
			}
			// iswhere true only matches the select-all icon to the state just computed, without
			// flipping it.
			updateSelectAllIcon(selectState, true);
			// The bottom text shows the live count, for example "(2)", and the buttons are enabled
			// only while at least one row is flagged.
			if (countSelected() > 0) {//确定已选中,显示底部按钮
				bottomLayout.setVisibility(View.VISIBLE);
				updateBottomButtons(true);
				selectCountText.setText("(" + countSelected() + ")");
			} else {//没选中就刷新按钮不可编辑
				updateBottomButtons(false);
			}
			LogUtils.debug("str", "选择的数量---" + countSelected());
		}
		private class ViewHolder {
			private ImageView payOkIcon, checkIcon, payOkBottomIcon;
			private View topLine;
			private TextView timeText, materialNameText, materialTypeText, priceText, numText, totalText;
			private RelativeLayout normalLayout;//正常状态布局
			private RelativeLayout checkLayout;//选择状态布局
		}
	}
}
