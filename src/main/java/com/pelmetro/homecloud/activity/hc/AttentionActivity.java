/*
 * Shows the user's followed orders in a paged RecyclerView with pull-to-refresh and load-more.
 * getAttentionList requests page page of 20 from "AttentionOrderList"; a page-1 response replaces
 * the list, later ones append, and page advances after each success. A long press opens a confirm
 * dialog whose confirm button calls deleteAttention, which sends "IsAttention" with OpType 2,
 * removes the row and reloads from page 1. onResume, a swipe refresh and result code 233 each
 * restart from page 1.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.HosCustomerlistAdapter;
import com.pelmetro.homecloud.entity.CustomersListBean;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.PromptDialog;
import com.pelmetro.homecloud.view.recycleView.JRecyclerView;
import com.pelmetro.homecloud.view.recycleView.OnLoadListener;
import com.pelmetro.homecloud.view.zxbxlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的关注
 */
public class AttentionActivity extends ZXBBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener,
		HosCustomerlistAdapter.ItemLongClickListener {
	/**
	 * True until the first successful response; it decides whether the full-page loader shows and
	 * how the failure retry behaves.
	 */
	private boolean isFirst = true;
	/**
	 * Hidden in onCreate; the RecyclerView inside swiperefreshlayout is the list actually used.
	 */
	@ViewInject(id = R.id.xlv)
	private XListView xlv;
	private List<CustomersListBean.Orderlist> list = new ArrayList<CustomersListBean.Orderlist>();
	private HosCustomerlistAdapter adapter;
	private CustomersListBean cb;
	/**
	 * Next page to request; set to requestPage + 1 after a page is added.
	 */
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Total reported by the server; loadMore stops asking once list.size() reaches it.
	 */
	private int count;
	private String phone;
	private Dialog progess;
	private PromptDialog dialog;
	@ViewInject(id = R.id.swiperefreshlayout)
	private SwipeRefreshLayout swiperefreshlayout;
	@ViewInject(id = R.id.recyclerview)
	private JRecyclerView recyclerView;
	@ViewInject(id = R.id.ll_root)
	private LinearLayout ll_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.hc_ebs_attention);
		setLeft1("返回");
		setTitle("我的关注");
		phone = getIntent().getStringExtra("sphone");
		xlv.setVisibility(View.GONE);
		swiperefreshlayout.setVisibility(View.VISIBLE);
		initRecycleView();

	}

	private void initRecycleView() {
		adapter = new HosCustomerlistAdapter(AttentionActivity.this, list, phone);
		adapter.setItemLongClickListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadMore(true);
		recyclerView.setOnLoadListener(this);
		swiperefreshlayout.setOnRefreshListener(this);
		swiperefreshlayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swiperefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getAttentionList();
	}

	private void onLoad() {
		swiperefreshlayout.setRefreshing(false);
		recyclerView.setLoadCompleteState();
	}

	// 获取我的关注列表
	private void getAttentionList() {
		// The page is captured at call time so the callback checks and advances from the page it
		// asked for, e.g. a page-2 reply sets page to 3.
		final int requestPage = page;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Page", page + "");
		parameter.put("PageSize", pagesize + "");
		parameter.put("OperOrderType", "1");
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v4.0", true, "AttentionOrderList", parameter, true),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (isFirst) {
							loadStart();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						loadSuccess();
						isFirst = false;
						cb = new CustomersListBean();
						cb = JsonUtils.getJson(t, CustomersListBean.class);
						if (cb != null) {
							if (cb.issuccess.equals("1")) {
								count = cb.count;
								// A later page is added only while the list holds fewer rows than
								// count; a page-1 reply is always taken, and a count of 0 shows
								// the empty page.
								if (list.size() < count || requestPage == 1) {
									if (count == 0) {
										// 显示没有关注的订单
										loadDataEmpty("暂无关注", 0);
									} else {
										if (requestPage == 1) {
											list.clear();
										}

										list.addAll(cb.orderlist);
										adapter.notifyDataSetChanged();
										page = requestPage + 1;
									}
								}
							} else {
								loadDataEmpty("暂无关注null", 0);
								Utils.toast(mContext, cb.errormessage);
							}
						}
						// Called whether or not parsing succeeded, so the refresh spinner and
						// load-more state always stop.
						onLoad();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onLoad();
						// The retry button calls getAttentionList again with the current page;
						// after the first load it also marks load-more as failed when page is not
						// 1.
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isFirst) {
									getAttentionList();
								} else {
									if (page != 1) {
										recyclerView.setLoadFailState();
									}
									Utils.toast(mContext, "网络连接异常！");
									getAttentionList();
								}
							}
						});
					}
				}, 0);
	}

	// 取消关注
	public void deleteAttention(final int position) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		// position indexes the local list and must still be valid when this is called.
		parameter.put("OrderID", list.get(position).orderid);
		parameter.put("OpType", "2");// 2 取消关注
		parameter.put("OperOrderType", "1");
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v4.0", true, "IsAttention", parameter, true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progess = Utils.showProcessDialog(mContext, "正在删除...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (progess != null) {
					progess.dismiss();
				}
				RequestResult rr = null;
				rr = JsonUtils.getJson(t, RequestResult.class);
				if (rr != null) {
					if (rr.issuccess.equals("1")) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The row is removed locally first so the list updates at once; when rows
						// remain, the reload from page 1 keeps page and count matched to the
						// server's shifted pages.
						list.remove(position);
						if (list.size() == 0) {
							loadDataEmpty("暂无关注", 0);
						} else {
							adapter.notifyDataSetChanged();
							// Reloads from page 1 so the server's shifted pages and count stay in step.
							page = 1;
							getAttentionList();
						}
						Utils.toast(mContext, "删除成功");
					} else if (rr.issuccess.equals("0")) {
						Utils.toast(mContext, "删除失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progess != null) {
					progess.dismiss();
				}
				Utils.toast(mContext, "删除失败");
			}
		}, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 233 is a result code set by a started screen; the list is then reloaded from page 1.
		if (resultCode == 233) {
			page = 1;
			getAttentionList();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void loadMore() {
		if (Utils.isNetConn(mContext)) {
			// Requests the next page only while fewer rows than count are loaded; otherwise marks
			// loading finished and toasts only when count is not 0.
			if (list.size() < count) {
				getAttentionList();
			} else {
				recyclerView.setLoadFinishState();
				if (count == 0) {
					return;
				} else {
					Utils.toast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			recyclerView.setLoadFailState();
			Utils.toast(mContext, "网络连接异常！");
		}
	}

	@Override
	public void onRefresh() {
		if (Utils.isNetConn(mContext)) {
			page = 1;
			getAttentionList();
		} else {
			swiperefreshlayout.setRefreshing(false);
			Utils.toast(mContext, "网络连接异常！");
		}
	}

	@Override
	public void longClick(final int position) {
		// The left button ("确定") confirms and starts the delete; the right button ("取消") only
		// closes the dialog.
		dialog =new PromptDialog(mContext, "", "确定是否删除该条关注？",-1,"确定","取消",new PromptDialog.ButtonClickListener() {
			@Override
			public void rightClick() {
				dialog.dismiss();
			}
			@Override
			public void leftClick(String content) {
				deleteAttention(position); //删除关注
			}
		});
		dialog.show();
	}
}
