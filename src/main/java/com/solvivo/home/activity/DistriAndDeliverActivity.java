/*
 * Shows one order's shipment rows in one of three read-only or selectable modes, chosen by the
 * numeric "from" extra: 0 distributed, 1 awaiting receipt, 2 returned. onCreate picks the list
 * endpoint and header through setupByType, then loadList fetches pages that handleListResponse
 * merges into the shared items list that ShippingAdapter renders. In mode 1 the header button
 * turns on edit mode, rows are ticked through their iseditinfo flags, and selectType, the
 * select-all icon and the confirm buttons are kept in step by onClick, updateSelectIcon and
 * toggleItemSelection. submitReceipt posts the ticked ids and, on success, resets to page 1 and
 * reloads after a short delay.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ShippingInfo;
import com.solvivo.jc.entity.ShippingInfo.ShippingInfoItem;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/****************************************配货+待收货+已退货***********************************************************/
public class DistriAndDeliverActivity extends BaseActivity implements XListView.OnXListViewListener {
	/**
	 * Read by the adapter on every bind to decide whether mode-1 rows show their checkbox layout
	 * and accept clicks.
	 */
	private boolean isEditMode = false;//是否编辑模式
	/**
	 * Only changed by updateSelectIcon, toggleItemSelection, onClick, handleListResponse and a
	 * successful submit; the values are compared against getSelectedCount and items.size.
	 */
	private int selectType = 0; // 0:未选择 1:部分选择 2:全部选择
	private List<ShippingInfoItem> items = new ArrayList<ShippingInfoItem>();
	private ShippingAdapter adapter;
	/**
	 * Server-reported total row count, compared with items.size in onLoadMore to detect the last
	 * page.
	 */
	private int totalCount = 0;
	/**
	 * One-based page index sent to the server; it is advanced before a load and stepped back when
	 * a later page fails.
	 */
	private int page = 1;
	private String orderId = "";
	private UserInfo userInfo;
	/**
	 * Endpoint name chosen by setupByType and passed to buildRequestUrl by every loadList call.
	 */
	private String listApi = "";
	private int pageSize = 20;
	/**
	 * While true, the request start shows the full-screen loading panel instead of keeping the
	 * current list visible; error paths set it back to true so a retry shows the spinner again.
	 */
	private boolean isFirstLoad = true;
	private String from = "";

	@ViewInject(id = R.id.rl_head)
	private RelativeLayout headLayout;
	@ViewInject(id = R.id.ll_radio_0_n)
	private LinearLayout radioLayout;
	@ViewInject(id = R.id.iv_radio_0_n)
	private ImageView radioImage;
	@ViewInject(id = R.id.distri_list)
	private XListView distriList;
	@ViewInject(id = R.id.ll_distri_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(id = R.id.btn_buy_true)
	private LinearLayout buyTrueLayout;
	@ViewInject(id = R.id.btn_buy_false)
	private Button buyFalseButton;
	@ViewInject(id = R.id.tv_selectcount)
	private TextView selectCountView;
	@ViewInject(id = R.id.rl_content)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.rl_linkperson_wu)
	private RelativeLayout noLinkPersonLayout;
	@ViewInject(id = R.id.tv_linkperson_wu)
	private TextView noLinkPersonText;
	@ViewInject(id = R.id.rl_linkperson_error)
	private RelativeLayout errorLayout;
	@ViewInject(id = R.id.ll_linkpersonclick)
	private LinearLayout linkPersonClickLayout;
	@ViewInject(id = R.id.linkperson_progress)
	private ProgressBar linkPersonProgress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_aistrianddeliver_layout);
		setLeft1("返回");
		userInfo = mApp.getUserInfo();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		from = intent.getStringExtra("from");
		initListeners();
		// setupByType must run before loadList so listApi is set when the first request is built.
		setupByType(Integer.parseInt(from));
		// The adapter holds the same items list that handleListResponse fills, so
		// notifyDataSetChanged reflects those changes.
		adapter = new ShippingAdapter(context, items);
		distriList.setAdapter(adapter);
		loadList();
		// Runs right after the request is queued; the buttons start disabled and are only enabled
		// once something is selected.
		setConfirmEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The select-all header is shown on resume only while edit mode is on, so it matches the
		// header button.
		headLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
	}


	/************************************加载列表数据*************************************/
	private void setupByType(int from) {
		// Only mode 1 can be edited: it adds the header "选择" button, disabled until a non-empty
		// list arrives, and shows the submit bar unless the Materialapply page is view-only for
		// this user.
		switch (from) {
			case 0:
				listApi = "DistributionList";
				setHeaderTitle("已配货");
				bottomLayout.setVisibility(View.GONE);
				break;
			case 1:
				AuthDBManager authDBManager = new AuthDBManager(context);
				boolean isOnlyview = authDBManager.isOnlyView(AuthDBManager.PageAuth.Materialapply.value());
				listApi = "DeliveryList";
				setHeaderTitle("待收货");
				if (isOnlyview) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					setRight1("选择");
					baseLayout.ll_header_right.setClickable(false);
					baseLayout.ll_header_right.setEnabled(false);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				listApi = "ReturnList";
				setHeaderTitle("已退货");
				bottomLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Called on every response path so the list's refresh and load-more indicators never stay
	 * spinning.
	 */
	private void stopLoading() {
		distriList.stopRefresh();
		distriList.stopLoadMore();
	}

	/**
	 * Pull-to-refresh is disabled in initListeners, so the list only grows through load-more.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the end check; with pageSize 20 and a totalCount of 45,
		// loads at page 2 and page 3 bring items to 40 and then 45, after which the next call
		// finds 45 == 45 and only shows the no-more toast.
		page++;
		if (totalCount == items.size()) {
			distriList.stopLoadMore();
			ToastUtils.showToast(DistriAndDeliverActivity.this, "暂无更多数据!");
		} else {
			loadList();
		}
	}

	private void initListeners() {
		radioLayout.setOnClickListener(this);
		buyTrueLayout.setOnClickListener(this);
		buyFalseButton.setOnClickListener(this);
		distriList.setXListViewListener(this);
		distriList.setPullRefreshEnable(false);
		distriList.setPullLoadEnable(true);
		linkPersonClickLayout.setOnClickListener(this);
	}

	/***********************************控制界面显示************************************/
	private void showEmpty() {
		// Used when the server reports a count of 0: the list is hidden and the empty placeholder
		// shown.
		distriList.setVisibility(View.GONE);
		noLinkPersonLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	private void showListLoading() {
		try {
			distriList.setVisibility(View.VISIBLE);
			noLinkPersonLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			linkPersonClickLayout.setVisibility(View.GONE);
			linkPersonProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showLoading() {
		// errorLayout doubles as the loading panel: here its spinner is shown and its retry area
		// hidden, while showErrorRetry does the reverse.
		try {
			distriList.setVisibility(View.GONE);
			noLinkPersonLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			linkPersonClickLayout.setVisibility(View.GONE);
			linkPersonProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showList() {
		try {
			distriList.setVisibility(View.VISIBLE);
			noLinkPersonLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showErrorRetry() {
		try {
			distriList.setVisibility(View.GONE);
			noLinkPersonLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			linkPersonClickLayout.setVisibility(View.VISIBLE);
			linkPersonProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**************************************获取参数***********************************************/
	//获取选中的个数
	private int getSelectedCount() {
		// Counts rows whose iseditinfo flag is set; this flag is the only record of selection, and
		// the adapter draws checkboxes from it.
		int selectCount = 0;
		for (ShippingInfo.ShippingInfoItem info : items) {
			if (info.iseditinfo) {
				selectCount++;
			}
		}
		return selectCount;
	}

	//获取选中的id字符串
	private String getSelectedIds() {
		// Joins selected ids with "|", for example ids 7 and 9 give "7|9|" and then "7|9" once the
		// trailing bar is cut off. With nothing selected lastIndexOf returns -1, so a selection
		// must exist before this is called.
		String iDstr = "";
		for (ShippingInfo.ShippingInfoItem info : items) {
			if (info.iseditinfo) {
				iDstr += info.id + "|";
			}
		}
		return iDstr.substring(0, iDstr.lastIndexOf("|"));
	}

	/**********************************相关操作处理******************************************/
	//选择按钮操作
	private void updateSelectIcon(int selecttype, boolean iswhere) {//selecttype 0：没选中 1：部分选中 2：全选中
		// With iswhere true the icon only mirrors the current state (0 and 1 both draw unchecked);
		// with iswhere false it is a tap, so 0 or 1 become 2 and 2 becomes 0, and selectType is
		// updated for the caller to read.
		switch (selecttype) {
			case 0:
			case 1:
				if (iswhere) {
					radioImage.setBackgroundResource(R.drawable.circle_select_false); // 普通未选 --> 普通未选
				} else {
					radioImage.setBackgroundResource(R.drawable.circle_select_true); // 普通未选 --> 全选
					selectType = 2;
				}
				break;

			case 2:
				if (iswhere) {
					radioImage.setBackgroundResource(R.drawable.circle_select_true); // 全选 --> 全选
				} else {
					radioImage.setBackgroundResource(R.drawable.circle_select_false); // 全选 --> 普通未选
					selectType = 0;
				}
				break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The disabled branch also clears the selected-count label, so callers only set that text
	 * after enabling.
	 */
	private void setConfirmEnabled(boolean isConfirm) {
		if (isConfirm) {
			buyTrueLayout.setClickable(true);
			buyTrueLayout.setEnabled(true);
			buyFalseButton.setClickable(true);
			buyFalseButton.setEnabled(true);
			buyTrueLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm));
			buyFalseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm));

		} else {
			buyTrueLayout.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			buyFalseButton.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			buyTrueLayout.setClickable(false);
			buyTrueLayout.setEnabled(false);
			buyFalseButton.setClickable(false);
			buyFalseButton.setEnabled(false);
			selectCountView.setText("");
		}
	}

	//事件监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_radio_0_n:
				// The toggle updates selectType first, and the branches below then apply the new
				// state to every row and to the buttons.
				updateSelectIcon(selectType, false);
				if (selectType == 0) {
					bottomLayout.setVisibility(View.VISIBLE);
					setConfirmEnabled(false);
					for (ShippingInfoItem shippinginfo : items) {
						shippinginfo.iseditinfo = false;
					}
				} else if (selectType == 2) {
					// Select-all counts every loaded row, which is the same number
					// getSelectedCount would return after the loop below.
					selectCountView.setText("(" + items.size() + ")");
					bottomLayout.setVisibility(View.VISIBLE);
					setConfirmEnabled(true);
					for (ShippingInfoItem shippinginfo : items) {
						shippinginfo.iseditinfo = true;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.btn_buy_true:
				// The two submit buttons differ only in the type value sent, "0" or "1", with the
				// same selected ids.
				submitReceipt("0");
				break;
			case R.id.btn_buy_false:
				submitReceipt("1");
				break;
			case R.id.ll_linkpersonclick:
				loadList();
				break;

			//点击编辑按钮
			case R.id.ll_header_right:
				LogUtils.log("str", "点击");
				// The select-all header's visibility is the edit-mode switch; leaving edit mode
				// clears every row's flag so no hidden selection survives into a later submit.
				if (headLayout.getVisibility() == View.VISIBLE) {
					headLayout.setVisibility(View.GONE);
					isEditMode = false;
					setRight1("选择");
					for (ShippingInfoItem shippinginfo : items) {
						shippinginfo.iseditinfo = false;
					}
					bottomLayout.setVisibility(View.VISIBLE);
					selectType = 0;
					setConfirmEnabled(false);
				} else if (headLayout.getVisibility() == View.GONE) {
					headLayout.setVisibility(View.VISIBLE);
					setRight1("取消");
					// Entering edit mode always shows select-all unchecked; row flags were cleared
					// when edit mode was last left or when rows were loaded.
					radioImage.setBackgroundResource(R.drawable.circle_select_false); // 全选 --> 普通未选
					isEditMode = true;
				}
				adapter.notifyDataSetChanged();
				break;
		}
	}

	/*****************************************提交选择***************************************************/
	private void submitReceipt(final String isreceiptype) {
		// reloads the list once the submit result has been shown
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					loadList();
				}
				super.handleMessage(msg);
			}

		};

		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		getauthsmap.put("type", isreceiptype);
		// getSelectedIds is evaluated here, before the request is sent.
		getauthsmap.put("idstr", getSelectedIds());
		httpClient.request(buildRequestUrl("3.7.0", true, "IsReceipt", getauthsmap, true), new AjaxCallBack() {
			// The dialog is created with the callback object and shown in onStart; both the
			// success path and onFailure dismiss it.
			final Dialog dialog = ToastUtils.createProgressDialog(DistriAndDeliverActivity.this, "正在提交，请稍后...");

			@Override
			public void onSuccess(Object result) {
				handleSubmitResponse((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			public void handleSubmitResponse(String response) {
				super.onSuccess(response);
				dialog.dismiss();
				// An empty response only dismisses the dialog, with no toast, and the selection is
				// left as it was.
				if (!StringUtils.isNullOrEmpty(response)) {
					try {
						String issuccess = JsonParser.parse(response, RequestResult.class).issuccess;
						if ("1".equals(issuccess)) {
							ToastUtils.showToast(context, "提交成功!");
							selectType = 0;
							headLayout.setVisibility(View.GONE);
							isEditMode = false;
							// Resetting to page 1 makes the delayed loadList clear items and
							// replace the list instead of appending to it.
							page = 1;
							// The one-second delay lets the success toast show before the list is
							// rebuilt.
							handler.sendEmptyMessageDelayed(1, 1000);
							setRight1("选择");
							setConfirmEnabled(false);
						} else {
							ToastUtils.showToast(context, "提交失败!");
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, "提交失败!");
						LogUtils.log("str", "报错--" + e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				ToastUtils.showToast(context, strMsg);
			}
		}, true);
	}

	private void loadList() {

		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		// page and pageSize go as strings; ConductType is always sent as "0".
		getauthsmap.put("page", "" + page);
		getauthsmap.put("pagesize", "" + pageSize);
		getauthsmap.put("ConductType", "0");

		httpClient.request(buildRequestUrl("3.7.0", true, listApi, getauthsmap, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object result) {
				handleListResponse((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (isFirstLoad) {
					showLoading();
				}
			}

			public void handleListResponse(String response) {
				super.onSuccess(response);
				boolean isBlank = StringUtils.isNullOrEmpty(response);
				try {
					if (!isBlank) {
						stopLoading();
						// The response is lowercased before parsing, so field names must match the
						// lowercase names on ShippingInfo; string values are lowercased too.
						ShippingInfo jsonbean = JsonParser.parse(response.toLowerCase(), ShippingInfo.class);
						totalCount = jsonbean.count;
						if (totalCount > 0) {
							showList();
							isFirstLoad = false;
							if (page == 1) {
								// Only the first page replaces the list; later pages append to
								// what is already loaded.
								items.clear();
							}
							if ("0".equals(from)) {
								// Modes 0 and 1 read distrilist, mode 2 reads returnlist.
								items.addAll(jsonbean.distrilist);
							} else if ("1".equals(from)) {
								// The edit button becomes usable only once mode 1 has at least one
								// row to select.
								baseLayout.ll_header_right.setClickable(true);
								baseLayout.ll_header_right.setEnabled(true);
								for (ShippingInfoItem shippinginfo : jsonbean.distrilist) {
									// Only the newly fetched rows are reset; rows from earlier
									// pages keep their flags, which is why selectType is
									// recomputed from the whole list just after.
									shippinginfo.iseditinfo = false;
								}
								radioImage.setBackgroundResource(R.drawable.circle_select_false);
								items.addAll(jsonbean.distrilist);
								selectType = getSelectedCount() > 0 ? 1 : 0;
							} else if ("2".equals(from)) {
								items.addAll(jsonbean.returnlist);
							}
							adapter.update(items);
						} else {
							if ("1".equals(from)) {
								baseLayout.ll_header_right.setClickable(false);
								baseLayout.ll_header_right.setEnabled(false);
							}
							showEmpty();
						}
					} else {
						stopLoading();
						// A blank body with nothing loaded shows the retry panel; with rows on
						// screen it only undoes the page advance from onLoadMore, so the same page
						// is asked for again next time.
						if (items.size() == 0) {
							isFirstLoad = true;
							showErrorRetry();
						} else if (page > 1) {
							page--;
						}
					}
				} catch (Exception e) {
					// A parse failure shows the retry panel even when rows are already loaded, and
					// the page number is not rolled back here.
					showErrorRetry();
					stopLoading();
					isFirstLoad = true;
					LogUtils.log("str", "报错--" + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				// With no rows the edit button is disabled and retry shown; otherwise the list
				// stays and only the page advance is undone.
				if (items.size() == 0) {
					baseLayout.ll_header_right.setClickable(false);
					baseLayout.ll_header_right.setEnabled(false);
					isFirstLoad = true;
					showErrorRetry();
					ToastUtils.showToast(DistriAndDeliverActivity.this, "网络异常!");
				} else {
					if (page > 1) {
						page--;
					}
					ToastUtils.showToast(DistriAndDeliverActivity.this, "网络异常!");
				}
			}
		}, true);
	}

	/**
	 * Binds rows from the activity's own items list and reads the activity's from, isEditMode and
	 * selectType directly, so it must stay an inner class of this activity.
	 */
	private class ShippingAdapter extends BaseListAdapter2<ShippingInfoItem> {

		public ShippingAdapter(Context context, List<ShippingInfoItem> values) {
			super(context, values);
		}

		private class ViewHolder {
			private View topLine;
			private ImageView payOkIcon;
			private ImageView payOkBottomIcon;
			private TextView timeText;

			private TextView materialNameText;

			private TextView materialTypeText;
			private TextView unitPriceText;
			private TextView numberText;
			private TextView totalText;
			private RelativeLayout normalLayout;
			private RelativeLayout selectLayout;
			private ImageView checkIcon;
		}

		@Override
		public View getItemView(View convertView, int position) {
			ViewHolder holder;

			// Views are inflated once per recycled row and cached in a ViewHolder tag; every field
			// is reset on each bind because recycled rows keep their old state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_materialorder_item_layout, null);

				holder.topLine = convertView.findViewById(R.id.view_xian_top);
				holder.payOkIcon = (ImageView) convertView.findViewById(R.id.iv_payok);
				holder.payOkBottomIcon = (ImageView) convertView.findViewById(R.id.iv_payokbottom);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

				holder.materialNameText = (TextView) convertView.findViewById(R.id.tv_materialname);

				holder.materialTypeText = (TextView) convertView.findViewById(R.id.tv_materialtype);

				holder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_materialone);
				holder.numberText = (TextView) convertView.findViewById(R.id.tv_materialnum);
				holder.totalText = (TextView) convertView.findViewById(R.id.tv_materialtotal);
				holder.normalLayout = (RelativeLayout) convertView.findViewById(R.id.rl_xian);
				holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_radio_0_n);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_item_radio_0_n);

				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white_gray_bg));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//控件赋值
			final ShippingInfoItem shippingInfo = items.get(position);
			if (null != shippingInfo) {
				holder.timeText.setText(StringUtils.formatDate(shippingInfo.createtime));
				holder.materialNameText.setText(shippingInfo.materialname);
				holder.unitPriceText.setText("￥" + shippingInfo.price);
				holder.numberText.setText("" + shippingInfo.count);
				holder.totalText.setText("￥" + shippingInfo.allprice);
			}
			// The pay icon marks the first row of each createtime group: for times A, A, B the
			// icon shows at positions 0 and 2 and is hidden at 1.
			if (position > 0) {
				if (!(values.get(position).createtime.equals(values.get(position - 1).createtime))) {
					holder.payOkIcon.setVisibility(View.VISIBLE);
				} else {
					holder.payOkIcon.setVisibility(View.GONE);
				}
			}
			// Modes 0 and 2 always show the plain layout and disable the row, since those lists
			// have no selection.
			if ("0".equals(from) || "2".equals(from)) {
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.GONE);
				convertView.setClickable(false);
				convertView.setFocusable(false);
				convertView.setEnabled(false);
			}
			if (position == 0) {
				holder.payOkIcon.setVisibility(View.VISIBLE);
				holder.topLine.setVisibility(View.INVISIBLE);
			} else {
				holder.topLine.setVisibility(View.VISIBLE);
			}
			// In mode 1, edit mode decides both the layout shown and whether the row takes clicks,
			// so leaving edit mode freezes rows and hides checkboxes on the next
			// notifyDataSetChanged.
			if ("1".equals(from)) {
				if (isEditMode) {
					holder.normalLayout.setVisibility(View.GONE);
					holder.selectLayout.setVisibility(View.VISIBLE);
					if (shippingInfo.iseditinfo) {
						holder.checkIcon.setBackgroundResource(R.drawable.circle_select_true);
					} else {
						holder.checkIcon.setBackgroundResource(R.drawable.circle_select_false);
					}
				} else {
					holder.normalLayout.setVisibility(View.VISIBLE);
					holder.selectLayout.setVisibility(View.GONE);
				}
				if (isEditMode) {
					convertView.setClickable(true);
					convertView.setFocusable(true);
					convertView.setEnabled(true);
				} else {
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setEnabled(false);
				}
			}

			final ViewHolder finalHolder = holder;
			// A fresh listener is attached on each bind so it refers to this position's item and
			// holder, not those of the row's earlier item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current flag is passed in, and toggleItemSelection flips it.
					toggleItemSelection(finalHolder, shippingInfo, shippingInfo.iseditinfo);
				}
			});
			return convertView;
		}

		//切换item的选择状态
		private void toggleItemSelection(ViewHolder holder, ShippingInfo.ShippingInfoItem shippingInfo, boolean iseditinfo) {
			// Flips the row's flag and checkbox icon directly, without a full rebind.
			if (iseditinfo) {
				holder.checkIcon.setBackgroundResource(R.drawable.circle_select_false);
				shippingInfo.iseditinfo = false;
			} else {
				holder.checkIcon.setBackgroundResource(R.drawable.circle_select_true);
				shippingInfo.iseditinfo = true;
			}
			// Three selected out of three gives 2, none gives 0, anything between gives 1;
			// updateSelectIcon is then called with iswhere true so it only redraws the header icon
			// and does not toggle.
			if (getSelectedCount() == items.size()) {
				selectType = 2;
			} else if (getSelectedCount() == 0) {
				selectType = 0;
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				selectType = 1;
			}
			updateSelectIcon(selectType, true);
			// The submit buttons and the count label follow the live selection count, for example
			// "(2)" after two rows are ticked.
			if (getSelectedCount() > 0) {
				bottomLayout.setVisibility(View.VISIBLE);
				setConfirmEnabled(true);
				selectCountView.setText("(" + getSelectedCount() + ")");
			} else {
				setConfirmEnabled(false);
			}
			LogUtils.log("str", "选择的数量---" + getSelectedCount());
		}

	}
}
