/*
 * Shows a paged list of client orders that can be exchanged for points, and lets the user redeem
 * one with a button on each row. Pages come from the "WaitExchange" request and are appended to
 * orderList, which the adapter displays. pageIndex and lastPageIndex track which page to ask for
 * next, and are rolled back when a request fails. Each row's button sends an "Exchange" request. A
 * successful exchange lowers the daily quota and the points shown on screen, reloads the list from
 * page one and opens a result dialog.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.ExchangeResult;
import com.solvivo.jc.entity.IntegralExchangeOrder;
import com.solvivo.jc.entity.IntegralExchangeResult;
import com.solvivo.jc.entity.MyIntegralResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 客源兑换界面
 */
public class ClientSourceExchangeActivity extends BaseActivity implements XListView.XListViewListener {
	@ViewInject(id = R.id.tv_exchange_client_max_number)
	private TextView maxNumberText;

	@ViewInject(id = R.id.tv_own_integral)
	private TextView ownIntegralText;

	@ViewInject(id = R.id.xlv_exchange_client)
	private XListView exchangeListView;

	@ViewInject(id = R.id.ll_client_source_load_no_data)
	private LinearLayout noDataLayout;

	private ClientExchangeAdapter adapter;
	private MyIntegralResult myIntegralResult;

	/**
	 * Row total reported by the server's Count field; onLoadMore compares it with the rows already
	 * held to decide whether another page exists.
	 */
	private int totalCount;
	private Dialog progressDialog;
	/**
	 * Page sent in the next or current request; it starts at 1 and is moved by refresh, load-more
	 * and the rollback on failure.
	 */
	private int pageIndex = 1;
	/**
	 * Page to fall back to when a request fails; a failed pull-refresh restores pageIndex from it
	 * so that load-more continues after the rows still shown.
	 */
	private int lastPageIndex = 1;
	private int pageSize = 20;
	/**
	 * True from onRefresh until the response arrives; it decides whether a successful result
	 * replaces the rows or appends to them.
	 */
	private boolean isRefreshing = false;
	private List<IntegralExchangeOrder> orderList = new ArrayList<IntegralExchangeOrder>();
	/**
	 * Points and remaining daily quota are kept here so a successful exchange can adjust the
	 * labels locally, without waiting for a reload.
	 */
	private int ownIntegral = 0;
	private int maxClientLeft = 0;

	/**
	 * Handed to loadFailure; a retry repeats the request with the current pageIndex while
	 * isRefreshing is false, so it behaves like the first load.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadExchangeList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.client_source_exchange);
		initView();
		bindListeners();
		// Runs after initView so that the adapter and the progress dialog already exist when the
		// response arrives.
		loadExchangeList();
	}

	private void initView() {
		setLeft1("返回");
		setTitle("客源兑换");
		exchangeListView.setPullRefreshEnable(true);
		exchangeListView.setPullLoadEnable(true);
		adapter = new ClientExchangeAdapter(this, orderList);
		exchangeListView.setAdapter(adapter);
		// One progress dialog is created here and reused by every exchange request, which shows it
		// on start and dismisses it on both outcomes.
		progressDialog = ToastUtils2.createProgressDialog(this, "正在兑换...");
	}

	private void bindListeners() {
		exchangeListView.setXListViewListener(this);
		// The activity is the listener, so taps on the points label reach the onClick override
		// below.
		ownIntegralText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_own_integral:
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-" + "客源兑换", "点击", "我的积分");
			Intent intent = new Intent(mContext, MyIntegralActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Ends both the pull-refresh and the load-more indicators, since either one may be running.
	 */
	private void stopLoading() {
		exchangeListView.stopRefresh();
		exchangeListView.stopLoadMore();
	}

	/**
	 * Every list load goes through this method; page 1 comes from the first load, onRefresh or
	 * retry, and later pages come from onLoadMore.
	 */
	private void loadExchangeList() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
		paramsMap.put("CityName", mApp.getUserInfo2().cityname);
		paramsMap.put("Page", pageIndex + "");
		paramsMap.put("PageSize", pageSize + "");
		mHttpApi.request(paramFactory("v4.2", true, "WaitExchange", paramsMap, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResult((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The full-screen loading state appears only for the first or a retried
						// load; pull-refresh and load-more rely on the list's own indicators.
						if (pageIndex == 1 && !isRefreshing) {
							loadStart();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						stopLoading();
						// Rolls the paging back by case: a failed refresh keeps the old rows and
						// restores the earlier page, a failed first load empties the list and
						// offers retry, and a failed later page goes back one page.
						if (pageIndex == 1) {
							if (isRefreshing) {
								// For example, with pages 1 to 3 loaded, lastPageIndex is 3; a
								// refresh sets pageIndex to 1, fails, and is put back to 3, so the
								// next load-more asks for page 4.
								pageIndex = lastPageIndex;
								ToastUtils2.showToast(mContext, "下拉刷新失败，请重试");
							} else {
								orderList.clear();
								adapter.notifyDataSetChanged();
								ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
								loadFailure(retryListener);
							}
						} else {
							ToastUtils2.showToast(mContext, "加载更多失败，请重新加载");
							// A page that failed to load is asked for again on the next load-more,
							// because pageIndex drops back to the previous page.
							--pageIndex;
							lastPageIndex = pageIndex;
						}
						// Cleared on every failure path, so the next success is treated as an
						// append rather than a replacement.
						isRefreshing = false;
					}

					// Called from onSuccess with the raw response text; it handles three cases:
					// parsed with IsSuccess 1, parsed with another value, and unparseable.
					public void handleResult(String t) {
						super.onSuccess(t);
						stopLoading();
						loadSuccess();
						IntegralExchangeResult result = JsonParser.parse(t, IntegralExchangeResult.class);
						if (result != null) {
							// totalCount is taken even when IsSuccess is not 1, as long as the
							// response parses.
							totalCount = result.Count;
							if (1 == result.IsSuccess) {
								lastPageIndex = pageIndex;
								// The old rows are cleared only now, after a refresh has
								// succeeded, so a failed refresh leaves the list unchanged.
								if (isRefreshing) {
									orderList.clear();
									adapter.notifyDataSetChanged();
								} else {
									// The remaining quota is read from the server only on loads
									// that are not a refresh; after a refresh the label keeps its
									// locally decremented value.
									maxClientLeft = result.MyClientLeft;
									maxNumberText.setText("今天最多还能兑换" + maxClientLeft + "名客户");
								}
								ownIntegral = result.Mypercent;
								ownIntegralText.setText("我的积分  " + ownIntegral);

								// An empty page shows the no-data layout only while the list holds
								// no rows, and a page with rows hides it; existing rows are kept as
								// they are.
								if (result.list.size() == 0) {
									noDataLayout.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
								} else {
									noDataLayout.setVisibility(View.GONE);
									orderList.addAll(result.list);
									adapter.notifyDataSetChanged();
								}
							} else {
								// A parsed response that reports failure is rolled back the same
								// way as a network failure.
								if (pageIndex == 1) {
									if (isRefreshing) {
										pageIndex = lastPageIndex;
										ToastUtils2.showToast(mContext, "下拉刷新失败，请重试");
									} else {
										orderList.clear();
										adapter.notifyDataSetChanged();
										loadFailure(retryListener);
										ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
									}
								} else {
									ToastUtils2.showToast(mContext, "加载更多失败，请重新加载");
									--pageIndex;
									lastPageIndex = pageIndex;
								}
							}
						} else {
							// An unparseable response is treated the same way as a network
							// failure.
							if (pageIndex == 1) {
								if (isRefreshing) {
									pageIndex = lastPageIndex;
									ToastUtils2.showToast(mContext, "下拉刷新失败，请重试");
								} else {
									orderList.clear();
									adapter.notifyDataSetChanged();
									loadFailure(retryListener);
									ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
								}
							} else {
								ToastUtils2.showToast(mContext, "加载更多失败，请重新加载");
								--pageIndex;
								lastPageIndex = pageIndex;
							}
						}
						// Reset on every success-callback path, for the same reason as in
						// onFailure.
						isRefreshing = false;
					}
				}, true);
	}

	@Override
	public void onRefresh() {
		// The flag is set before pageIndex and the request, so onStart and the result handler both
		// see this as a refresh.
		isRefreshing = true;
		pageIndex = 1;
		loadExchangeList();
	}

	@Override
	public void onLoadMore() {
		// No request is sent once all rows are held; for example, with a Count of 45 and pageSize
		// 20, page 3 is fetched after 40 rows, and the next pull only shows the toast.
		if (orderList.size() >= totalCount) {
			ToastUtils2.showToast(mContext, "加载更多完成");
			stopLoading();
		} else {
			++pageIndex;
			loadExchangeList();
		}
		// Runs while the request is still pending, so it records the page just asked for;
		// onFailure lowers both values again if that page fails.
		lastPageIndex = pageIndex;
		LogUtils.log("Sys", "接口的总量" + totalCount + "当前的总量" + orderList.size());
		LogUtils.log("Sys", "更多的之前的" + lastPageIndex + "当前的" + pageIndex);
	}

	class ClientExchangeAdapter extends BaseListAdapter<IntegralExchangeOrder> {

		public ClientExchangeAdapter(Context context, List<IntegralExchangeOrder> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			final ExchangeViewHolder holder;
			// Standard holder reuse: views are looked up once per inflated row and taken from the
			// tag when a row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.client_exchange_item, null);
				holder = new ExchangeViewHolder();
				holder.clientNameView = (TextView) convertView.findViewById(R.id.tv_client_name);
				holder.houseNameView = (TextView) convertView.findViewById(R.id.tv_hourse_name_android_size);
				holder.sourceView = (TextView) convertView.findViewById(R.id.tv_houser_source);
				holder.integralNumberView = (TextView) convertView.findViewById(R.id.tv_integral_exchange_number);
				holder.exchangeTimeView = (TextView) convertView.findViewById(R.id.tv_exchange_time);
				holder.exchangeButton = (Button) convertView.findViewById(R.id.bt_exchange);
				holder.leftTimeView = (TextView) convertView.findViewById(R.id.tv_exchange_left_time);
				holder.flowerNumberView = (TextView) convertView.findViewById(R.id.tv_exchange_flower_number);
				convertView.setTag(holder);
			} else {
				holder = (ExchangeViewHolder) convertView.getTag();
			}
			final IntegralExchangeOrder order = mValues.get(position);
			// The list shows a masked owner name, while the success dialog shows it in full.
			holder.clientNameView.setText(
					StringUtils.isNullOrEmpty(order.OwnerName) ? "暂无" : maskName(order.OwnerName));// OwnerName,String,用户名
			// A missing estate name is shown as a placeholder, and a missing area falls back to a
			// fixed 50m².
			if (StringUtils.isNullOrEmpty(order.EstateName)) {
				if (StringUtils.isNullOrEmpty(order.OwnerArea)) {
					holder.houseNameView.setText("暂无    50m²");
				} else {
					holder.houseNameView.setText("暂无    " + order.OwnerArea + "m²");
				}
			} else {
				if (StringUtils.isNullOrEmpty(order.OwnerArea)) {
					holder.houseNameView.setText(order.EstateName + "    50m²");
				} else {
					holder.houseNameView.setText(order.EstateName + "    " + order.OwnerArea + "m²");
				}
			}
			if (StringUtils.isNullOrEmpty(order.SourceName)) {
				holder.sourceView.setVisibility(View.GONE);
			} else {
				// Set back to visible explicitly, because a recycled row may have been hidden for
				// an order without a source.
				holder.sourceView.setVisibility(View.VISIBLE);
				holder.sourceView.setText("来源:  " + order.SourceName); // 来源
			}
			holder.integralNumberView.setText(order.ChangePercent + "");
			holder.exchangeTimeView.setText(order.Createtime);
			holder.exchangeButton = (Button) convertView.findViewById(R.id.bt_exchange);
			holder.leftTimeView.setText("剩余时间  " + order.LeftTime);
			holder.flowerNumberView.setText("起兑条件:鲜花数≥" + order.ChangeAsk);

			holder.exchangeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-" + "客源兑换", "点击", "兑换");
					// Blocks repeat taps until the response arrives; both the success and the
					// failure callback make the button clickable again.
					holder.exchangeButton.setClickable(false);
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
					paramsMap.put("OrderId", order.OrderId);
					paramsMap.put("ChangePercent", order.ChangePercent + "");
					paramsMap.put("OwnerSoufunid", order.OwnerSoufunid);
					paramsMap.put("CityName", mApp.getUserInfo2().cityname);
					mHttpApi.request(paramFactory("v4.2", true, "Exchange", paramsMap, true), new AjaxCallBack() {

						@Override
						public void onSuccess(Object t) {
							handleExchangeResult((String) t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							progressDialog.dismiss();
							ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
							holder.exchangeButton.setClickable(true);
						}

						@Override
						public void onStart() {
							super.onStart();
							// Shows the shared dialog from initView, so only one exchange can be
							// shown in progress at a time.
							progressDialog.show();
						}

						public void handleExchangeResult(String t) {
							super.onSuccess(t);
							holder.exchangeButton.setClickable(true);
							progressDialog.dismiss();
							ExchangeResult reuslt = JsonParser.parse(t, ExchangeResult.class);
							if (reuslt != null) {
								if ("1".equals(reuslt.IsSuccess)) {
									// For example, with 300 points and an ExChangePoint of 50, the
									// label changes to 250 and the quota drops by one before the
									// list is reloaded.
									--maxClientLeft;
									maxNumberText.setText("今天最多还能兑换" + maxClientLeft + "名客户");
									ownIntegral = ownIntegral - reuslt.ExChangePoint;
									ownIntegralText.setText("我的积分  " + ownIntegral);
									// Reloads from page 1 so the exchanged order leaves the list;
									// the result dialog opens at once, without waiting for the
									// reload.
									onRefresh();
									showExchangeResult(order, true, "", order.OrderId);
								} else {
									showExchangeResult(order, false, reuslt.ErrorMessage, order.OrderId);
								}
							} else {
								// An unparseable exchange response shows only a toast; no dialog
								// opens and the local counts stay unchanged.
								ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
							}
						}
					}, true);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views so a recycled row is filled without calling findViewById again.
		 */
		class ExchangeViewHolder {
			TextView clientNameView; // 用户名
			TextView houseNameView; // 楼盘
			TextView sourceView; // 来源
			TextView integralNumberView;// 积分数量
			TextView exchangeTimeView;// 兑换时间
			Button exchangeButton; // 兑换按钮
			TextView leftTimeView;// 剩余时间
			TextView flowerNumberView;// 客户鲜花数
		}
	}

	/**
	 * 得到名字的掩码：保留首字符，后接两个*
	 */
	private String maskName(String str) {
		// Returns an empty string for null or empty input; otherwise it keeps the first character
		// and adds two asterisks, so "Abc" becomes "A**" whatever its length.
		String result = "";
		if (!StringUtils.isNullOrEmpty(str)) {
			result += str.charAt(0);
			for (int i = 0; i < 2; i++) {
				result += "*";
			}
		}
		return result;
	}

	private void showExchangeResult(final IntegralExchangeOrder order, final boolean isSuccess, String errorMessage, final String orderId) {
		// A new dialog is built for each result; it can be closed by touching outside it, and on
		// failure also by its button.
		final Dialog dialog = new Dialog(mContext, R.style.DialogFull);
		dialog.setContentView(R.layout.dialog_client_source_exchange_result);
		dialog.setCanceledOnTouchOutside(true);

		ImageView iv_logo = (ImageView) dialog.findViewById(R.id.iv_exchange_result_logo);
		TextView tv_des = (TextView) dialog.findViewById(R.id.tv_exchange_result_des);
		LinearLayout ll_detail = (LinearLayout) dialog.findViewById(R.id.ll_exchange_result_detail);
		TextView tv_integral_deduct = (TextView) dialog.findViewById(R.id.tv_exchange_result_integral_deduct);
		Button bt_next_operate = (Button) dialog.findViewById(R.id.bt_next_operate);
		bt_next_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On success the button opens the customer details screen with the order id under
				// the "orderId" extra; the dialog is not dismissed in that case.
				if (isSuccess) {
					// 跳转到客户详情界面
					Intent intent = new Intent(mContext, CustomerDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				} else {
					dialog.dismiss();
				}
			}
		});

		if (isSuccess) {
			iv_logo.setBackgroundResource(R.drawable.client_source_change_success);
			SpannableString gongxiStr = new SpannableString("恭喜，");
			gongxiStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, gongxiStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The sentence is built from three colored spans so that only the owner name is shown
			// in the highlight color.
			SpannableString ownerNameSpa = new SpannableString(StringUtils.isNullOrEmpty(order.OwnerName) ? "暂无" : order.OwnerName);
			ownerNameSpa.setSpan(new ForegroundColorSpan(Color.parseColor("#fe483d")), 0, ownerNameSpa.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableString endSpan = new SpannableString("已成为您的客户！");
			endSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, endSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_des.append(gongxiStr);
			tv_des.append(ownerNameSpa);
			tv_des.append(endSpan);
			bt_next_operate.setText("查看客户");
			// The deducted amount shown is the order's ChangePercent, not the ExChangePoint
			// returned by the exchange response.
			tv_integral_deduct.setText("-" + order.ChangePercent);
		} else {
			bt_next_operate.setText("继续查看");
			iv_logo.setBackgroundResource(R.drawable.client_source_change_error);
			tv_des.setText("让我哭一会儿\n" + errorMessage);
			// The failure layout hides the deduction detail and shows the server's error message
			// under a fixed line of text.
			ll_detail.setVisibility(View.GONE);
		}
		dialog.show();
	}
}
