/*
 * Shows the paged list of material shipments for one order, taken from the `orderId` intent extra,
 * with the order total and entry points for distribution, shipping, return and new material
 * requests. `onCreate` wires views, listeners, the add-material popup and an adapter that shares
 * the `shippingItems` list. `onResume`, pull-to-refresh, load-more and the retry button all go
 * through `loadData`. `loadData` builds the request from `orderId`, `pageIndex` and `pageSize`.
 * Its callback updates `shippingItems`, `totalCount` and `pageIndex` and switches the screen
 * between the list, empty, loading and error states.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.SelectMinorMaterialActivity;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.ShippingInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.AuthDBManager.PageAuth;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.TopPopWindow.PopItemListener;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MaterialOrderActivity extends BaseActivity implements OnClickListener,
		PopItemListener, OnXListViewListener {
	@ViewInject(id = R.id.activity_materialorder_ll_back)
	private LinearLayout llBack;

	@ViewInject(id = R.id.ll_materialorder_right)
	private LinearLayout llRight;

	@ViewInject(id = R.id.tv_totalmoney)
	private TextView tvTotalMoney;

	@ViewInject(id = R.id.rl_peihuo)
	private RelativeLayout rlPeihuo;

	@ViewInject(id = R.id.rl_fahuo)
	private RelativeLayout rlFahuo;

	@ViewInject(id = R.id.rl_tuihuo)
	private RelativeLayout rlTuihuo;

	@ViewInject(id = R.id.iv_peihuo)
	private ImageView ivPeihuo;

	@ViewInject(id = R.id.tv_peihuonum)
	private TextView tvPeihuoNum;

	@ViewInject(id = R.id.iv_fahuo)
	private ImageView ivFahuo;

	@ViewInject(id = R.id.tv_fahuonum)
	private TextView tvFahuoNum;

	@ViewInject(id = R.id.iv_tuihuo)
	private ImageView ivTuihuo;

	@ViewInject(id = R.id.tv_tuihuonum)
	private TextView tvTuihuoNum;

	@ViewInject(id = R.id.material_list)
	private XListView materialList;

	@ViewInject(id = R.id.iv_jiahao)
	private ImageView ivAdd;

	@ViewInject(id = R.id.rl_linkperson_wu)
	private RelativeLayout rlLinkpersonWu;

	@ViewInject(id = R.id.tv_linkperson_wu)
	private TextView tvLinkpersonWu;

	@ViewInject(id = R.id.rl_linkperson_error)
	private RelativeLayout rlLinkpersonError;

	@ViewInject(id = R.id.ll_linkpersonclick)
	private LinearLayout llLinkpersonClick;

	@ViewInject(id = R.id.linkperson_progress)
	private ProgressBar linkpersonProgress;

	private TopPopWindow popWindow;

	private UserInfo userInfo;

	private ShippingAdapter adapter;

	/**
	 * Only decides whether an already-complete list answers a later page with the "no more data"
	 * toast; `onResume` and `onRefresh` clear it and `onLoadMore` sets it.
	 */
	private boolean isLoadingMore;

	/**
	 * Overall item count reported by the server (`count`), compared against the number of items
	 * already held to detect the last page.
	 */
	private int totalCount = 0;
	private List<ShippingInfo.ShippingInfoItem> shippingItems = new ArrayList<ShippingInfo.ShippingInfoItem>();
	/**
	 * 1-based number of the next page to request; every successful response with `issuccess == 1`
	 * advances it, except a response whose `count` is zero.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;// 每页 大小
	private String orderId = "";
	
	/**
	 * When true, the request start swaps the list for the spinner view; refresh and load-more turn
	 * it off so the list stays visible, and only an error or failure turns it back on.
	 */
	private boolean showLoadingView=true;//用来控制是否显示转圈圈加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materialorder_layout);
		initListeners();
		// 查看是否有添加主材权限
		AuthDBManager authDBManager = new AuthDBManager(context);
		// View-only permission for the material-apply page hides the right-hand button that opens
		// `GetMaterialActivity`.
		boolean isOnlyview = authDBManager
				.isOnlyView(PageAuth.Materialapply.value());
		if (isOnlyview) {
			llRight.setVisibility(View.GONE);
		} else {
			llRight.setVisibility(View.VISIBLE);
		}
		initPopWindow();

		userInfo = mApp.getUserInfo();// 登录后，获取保存在本地中的用户登录信息

		// Sent with every list request and passed on to each screen opened from here.
		orderId = getIntent().getStringExtra("orderId");
		
		// The adapter is built on the same list object that the response handler clears and
		// extends.
		adapter = new ShippingAdapter(context, shippingItems);
		materialList.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads from page 1, so the response handler clears and
		// rebuilds the list.
		pageIndex = 1;
		isLoadingMore = false;
		loadData();

	}

	private void initPopWindow() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("主材申请");
		titles.add("辅材申请");
		ArrayList<Integer> picId = new ArrayList<Integer>();
		picId.add(R.drawable.zhucaishen);
		picId.add(R.drawable.fucaishen);
		popWindow = new TopPopWindow(this, titles, picId);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Turns the add icon back from 45 to 0 degrees about its centre over 200 ms when
				// the popup closes; `setFillAfter` keeps the final angle.
				RotateAnimation rotateAnimation = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(200);
				rotateAnimation.setFillAfter(true);
				ivAdd.setAnimation(rotateAnimation);
			}
		});
	}

	private void initListeners() {
		llBack.setOnClickListener(this);
		rlPeihuo.setOnClickListener(this);
		rlFahuo.setOnClickListener(this);
		rlTuihuo.setOnClickListener(this);
		llRight.setOnClickListener(this);
		llLinkpersonClick.setOnClickListener(this);

		materialList.setXListViewListener(this);
		materialList.setPullRefreshEnable(true);
		materialList.setPullLoadEnable(true);
	}

	@Override
	public void onRefresh() {
		// With no network, pull-to-refresh stops the header animation and keeps the current list
		// and page.
		if (!ToastUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(this, "网络异常!");
			stopRefresh();
			return;
		}
		isLoadingMore = false;
		showLoadingView=false;
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		showLoadingView=false;
		isLoadingMore = true;
		loadData();
	}

	/**
	 * Ends both the pull-down and the load-more indicators, whichever one started the request.
	 */
	private void stopRefresh() {
		materialList.stopRefresh();
		materialList.stopLoadMore();
	}

	private void showEmptyView() {
		materialList.setVisibility(View.GONE);
		rlLinkpersonWu.setVisibility(View.VISIBLE);
		rlLinkpersonError.setVisibility(View.GONE);
	}

	/**
	 * Reuses the error container but shows the progress bar in place of the retry button.
	 */
	protected void showLoading() {
		try {
			materialList.setVisibility(View.GONE);
			rlLinkpersonWu.setVisibility(View.GONE);
			rlLinkpersonError.setVisibility(View.VISIBLE);
			llLinkpersonClick.setVisibility(View.GONE);
			linkpersonProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showContent() {
		try {
			materialList.setVisibility(View.VISIBLE);
			rlLinkpersonWu.setVisibility(View.GONE);
			rlLinkpersonError.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showError() {
		try {
			materialList.setVisibility(View.GONE);
			rlLinkpersonWu.setVisibility(View.GONE);
			rlLinkpersonError.setVisibility(View.VISIBLE);
			llLinkpersonClick.setVisibility(View.VISIBLE);
			linkpersonProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests page `pageIndex` with `pageSize` items for `orderId`; the callback decides whether
	 * to replace, extend or leave the list.
	 */
	private void loadData() {
		HashMap<String, String> getauthsmap = new HashMap<String, String>();
		getauthsmap.put("orderid", orderId);
		getauthsmap.put("page", pageIndex + "");
		getauthsmap.put("pagesize", pageSize + "");
		httpClient.get(buildRequestUrl("3.7.0", true,
				"ApplyMaterialOrAuxiliary", getauthsmap, true),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (showLoadingView) {
							showLoading();
						}
					}

					@Override
					public void onSuccess(String t) {
						parseResponse(t);
					}

					public void parseResponse(String t) {
						super.onSuccess(t);
						// An empty body is handled as a failure, so the list state comes from
						// `onFailure`.
						if (!StringUtils.isNullOrEmpty(t)) {
							try {
								ShippingInfo jsonbean = JsonParser.parse(t,
										ShippingInfo.class);
								// Any other `issuccess` value shows the retry view and leaves the
								// list and page unchanged.
								if (null != jsonbean
										&& jsonbean.issuccess == 1) {
									showContent();
									tvTotalMoney.setText("￥"+jsonbean.allmoney);
									totalCount = jsonbean.count;
									stopRefresh();

									// Example with `pageSize` 20 and `count` 45: pages 1 to 3 add
									// 20, 20 and 5 items, leaving `pageIndex` at 4. A further
									// load-more finds 45 >= 45 on page 4 and only shows the toast,
									// although `pageIndex` still advances.
									if (shippingItems.size() >= totalCount
											&& pageIndex != 1) {
										if (pageIndex == 1) {
											showEmptyView();
										} else if (isLoadingMore) {
											ToastUtils.showToast(
													MaterialOrderActivity.this,
													"暂无更多数据!");
										}
									} else {
										// A zero count shows the empty view and returns before
										// `pageIndex++`, so the next request is page 1 again.
										if (totalCount == 0) {
											showEmptyView();
											return;
										}

										// Page 1 replaces the old content so a refresh or resume
										// does not duplicate items.
										if (pageIndex == 1) {
											shippingItems.clear();
										}
										shippingItems
												.addAll(jsonbean.applylist);
										adapter.update(shippingItems);
									}
									pageIndex++;

								}else {
									showError();
									// Restores the spinner so a retry from the error view shows
									// progress again.
									showLoadingView=true;
								}

							} catch (Exception e) {
								LogUtils.log("str", "报错--" + e.getMessage());
								// Parse exceptions go through the same failure handling as network
								// errors.
								onFailure(e, 0, e.getMessage());
							}
						} else {
							onFailure(null, 0, t);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						stopRefresh();
						// The full-screen error with retry appears only when nothing is shown yet;
						// otherwise the list stays and only a toast appears.
						if (shippingItems.size() == 0) {
							showLoadingView=true;
							showError();
							ToastUtils.showToast(MaterialOrderActivity.this, "网络异常!");
						} else {
							ToastUtils.showToast(MaterialOrderActivity.this, "网络异常!");
						}
					}

				}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// Retry re-requests the current `pageIndex`, which failures leave unchanged.
		case R.id.ll_linkpersonclick:// 加载失败的点击事件
			loadData();
			break;
		case R.id.activity_materialorder_ll_back:
			finish();
			break;
		case R.id.ll_materialorder_right:
			intent = new Intent(MaterialOrderActivity.this,
					GetMaterialActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		// The three buttons open the same screen and differ only in the `from` extra: "0"
		// distribution, "1" shipping, "2" return.
		case R.id.rl_peihuo:// 配货
			Intent peihuo = new Intent(MaterialOrderActivity.this, DistriAndDeliverActivity.class);
			peihuo.putExtra("orderid", orderId);
			peihuo.putExtra("from", "0");
			startActivity(peihuo);
			break;
		case R.id.rl_fahuo:// 发货
			Intent fahuo = new Intent(MaterialOrderActivity.this, DistriAndDeliverActivity.class);
			fahuo.putExtra("orderid", orderId);
			fahuo.putExtra("from", "1");
			startActivity(fahuo);
			break;
		case R.id.rl_tuihuo:// 退货
			Intent tuihuo = new Intent(MaterialOrderActivity.this, DistriAndDeliverActivity.class);
			tuihuo.putExtra("orderid", orderId);
			tuihuo.putExtra("from", "2");
			startActivity(tuihuo);
			break;
		default:
			break;
		}
	}

	/**
	 * 主材，辅材申请点击事件
	 */
	@Override
	public void onItemClick(View view, int position) {
		Intent intent;
		// Positions follow the title order in `initPopWindow`: 0 is main material, 1 is auxiliary
		// material.
		switch (position) {

		case 0:
			intent = new Intent(MaterialOrderActivity.this,
					SelectMainMaterialActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case 1:
			Intent SelectM = new Intent(MaterialOrderActivity.this,
					SelectMinorMaterialActivity.class);
			SelectM.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// This target reads the order id under the lowercase key `orderid`, not `orderId`.
			SelectM.putExtra("orderid", orderId);
			startActivity(SelectM);
			break;
		default:
			break;
		}

	}

	private class ShippingAdapter extends
			BaseListAdapter2<ShippingInfo.ShippingInfoItem> {

		public ShippingAdapter(Context context,
				List<ShippingInfo.ShippingInfoItem> values) {
			super(context, values);
		}

		/**
		 * Uses the holder pattern: inflates and caches child views on first use, then rebinds
		 * recycled rows. Because of that, every visibility below is set on each call.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_materialorder_item_layout, null);
				holder.viewXianTop = convertView
						.findViewById(R.id.view_xian_top);
				holder.ivPayOk = (ImageView) convertView
						.findViewById(R.id.iv_payok);
				holder.ivPayOkBottom = (ImageView) convertView
						.findViewById(R.id.iv_payokbottom);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvMaterialName = (TextView) convertView
						.findViewById(R.id.tv_materialname);
				holder.tvMaterialType = (TextView) convertView
						.findViewById(R.id.tv_materialtype);
				holder.tvMaterialOne = (TextView) convertView
						.findViewById(R.id.tv_materialone);
				holder.tvMaterialNum = (TextView) convertView
						.findViewById(R.id.tv_materialnum);
				holder.tvMaterialTotal = (TextView) convertView
						.findViewById(R.id.tv_materialtotal);
				holder.rlXian = (RelativeLayout) convertView
						.findViewById(R.id.rl_xian);
				holder.rlRadio = (RelativeLayout) convertView
						.findViewById(R.id.rl_radio_0_n);

				convertView.setBackgroundResource(R.drawable.btn_white_gray_bg);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every row shows the timeline column and hides the radio area.
			holder.rlXian.setVisibility(View.VISIBLE);
			holder.rlRadio.setVisibility(View.GONE);

			final ShippingInfo.ShippingInfoItem shippingInfoItem = values
					.get(position);

			if (shippingInfoItem != null) {
				holder.tvTime.setText(StringUtils.formatDate(
						shippingInfoItem.createtime));
				holder.tvMaterialName.setText(shippingInfoItem.materialname);
				holder.tvMaterialOne.setText("￥" + shippingInfoItem.price);
				holder.tvMaterialNum.setText("" + shippingInfoItem.count);
				holder.tvMaterialTotal.setText("￥" + shippingInfoItem.allprice);
			}

			// Starts a new time group: the marker is shown only when `createtime` differs from the
			// previous item's. For example, times A, A, B show markers on rows 0 and 2.
			if (position > 0) {
				if (!values.get(position).createtime
						.equals(values.get(position - 1).createtime)) { // 根据时间分类
					holder.ivPayOk.setVisibility(View.VISIBLE);
					
				} else {
					holder.ivPayOk.setVisibility(View.GONE);
				}
			}

			// The first row always starts a group. Its upper connector is INVISIBLE rather than
			// GONE so the row keeps its layout space.
			if (position == 0) {
				holder.ivPayOk.setVisibility(View.VISIBLE);
				holder.viewXianTop.setVisibility(View.INVISIBLE); // 设置第一点的上线不显示
			} else {
				holder.viewXianTop.setVisibility(View.VISIBLE);
			}


			// The listener is set again on each bind so a recycled row opens the detail for its
			// current item, passing both ids as strings.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							LogisticsDetailActivity.class);
					intent.putExtra("materialorderid", "" + shippingInfoItem.materialorderid);
					intent.putExtra("detailid", "" + shippingInfoItem.id);
					startActivity(intent);
					
				}
			});

			return convertView;

		}

		private class ViewHolder {
			private TextView tvTime;
			private TextView tvMaterialName;
			private TextView tvMaterialType;
			private TextView tvMaterialOne;
			private TextView tvMaterialNum;
			private TextView tvMaterialTotal;
			private View viewXianTop;
			private ImageView ivPayOk, ivPayOkBottom;
			private RelativeLayout rlXian, rlRadio;
		}
	}

}
