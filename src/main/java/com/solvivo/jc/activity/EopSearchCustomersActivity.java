/*
 * Searches orders by keyword and lists them with pull-to-refresh and paging. Typing updates
 * keyword. Tapping search copies it to searchKey, resets page to 1 and calls loadOrders, which
 * posts "OrderList" with fixed filters plus SearchKey, Page and PageSize. handleResponse replaces
 * orderList on page 1 and appends otherwise, then advances page; onLoadMore and onRefresh reuse
 * loadOrders. canLoadMore is cleared when a request is sent and set again by onFailure and by an
 * issuccess "1" response, and onRefresh acts only while it is set. showLoading decides whether
 * onStart opens the progress dialog.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.CustomersAdapter;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.recycleView.JRecyclerView;
import com.solvivo.jc.widget.recycleView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * eop搜索客户
 */
public class EopSearchCustomersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,OnLoadMoreListener{

	@ViewInject(id = R.id.ll_search)
	private LinearLayout search_ll;
	@ViewInject(id = R.id.gray)
	private View gray_layout;// 蒙版
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout searchHeader_layout;// 搜索条部分
	
	
	@ViewInject(id = R.id.tv_search)
	private TextView search_tv;// 搜索
	@ViewInject(id = R.id.iv_search12)
	private ImageView search_icon;// 搜索的图标

	@ViewInject(id = R.id.rl_left)
	private RelativeLayout headLeft_layout;// ”取消“布局

	@ViewInject(id = R.id.btn_clean)
	private Button clean_btn;// 删除搜索框内容的按钮

	@ViewInject(id = R.id.et_search)
	private EditText search_et;// 搜索框
	@ViewInject(id = R.id.rl_xlv)
	private RelativeLayout nodata_layout;// 搜索无数据时显示的布局
	@ViewInject(id = R.id.rl_swipe)
	private RelativeLayout searchResult_layout;// 搜索之后的结果布局
	@ViewInject(id = R.id.tv_count1)
	private TextView customersCount_tv;// 搜索之后共有客户数量显示的布局
	@ViewInject(id = R.id.swiperefreshlayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(id = R.id.recyclerview)
	private JRecyclerView customerList;
	private CustomersAdapter adapter;

	/**
	 * count from the last successful response. onLoadMore compares it with orderList.size() to
	 * decide whether more pages exist.
	 */
	protected int totalCount;
	protected CustomersListBean customersListBean;
	private String keyword;// 搜索的关键字
	/**
	 * Snapshot of keyword taken when search is tapped. Editing the box afterwards does not change
	 * what paging and refresh request.
	 */
	private String searchKey;
	private String phone;
	/**
	 * The same list object is given to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<CustomersListBean.Orderlist> orderList=new ArrayList<CustomersListBean.Orderlist>();
	/**
	 * When true, the next onStart opens the dialog and resets it to false. Paging and refresh set
	 * it false so they rely on their own spinners.
	 */
	private boolean showLoading = true;
	private int pageSize = 20;
	/**
	 * Next page to request, starting at 1. It is incremented only after a successful response with
	 * a count above 0.
	 */
	private int page = 1;
	private static boolean canLoadMore = true;
	/**
	 * Kept as a field so the success, failure and error paths can dismiss the dialog opened in
	 * onStart.
	 */
	Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_customer);
		closeTitle();
		setLoadPage(searchHeader_layout);
		initListeners();
		phone = getIntent().getStringExtra("sphone");
		nodata_layout.setVisibility(View.GONE);
		searchResult_layout.setVisibility(View.VISIBLE);
		initList();
	}
	private void initList() {
		adapter = new CustomersAdapter(this,orderList,phone);
		customerList.setLayoutManager(new LinearLayoutManager(mContext));
		customerList.setAdapter(adapter);
		customerList.setLoadMore(true);
		customerList.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}
	/**
	 * Back without repeat closes with the slide-down animation. The method returns false for every
	 * key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置监听按下的键值为返回键，并且按下一次
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0,R.anim.slide_down_out);
		}
		return false;
	}

	// 给按钮添加监听事件
	private void initListeners() {
		headLeft_layout.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		clean_btn.setOnClickListener(this);
		gray_layout.setOnClickListener(this);
		// keyword follows the box on each change, and afterTextChanged hides the clear button once
		// the text is empty.
		search_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(s!="") {
						clean_btn.setVisibility(View.VISIBLE);
						keyword = s.toString();
					}
					else
						clean_btn.setVisibility(View.GONE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()<1)
						clean_btn.setVisibility(View.GONE);
				}
			});
		search_et.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			overridePendingTransition(0,R.anim.slide_down_out);
			break;
		case R.id.tv_search:
			// An empty keyword only shows a toast. Otherwise page is reset so the response
			// replaces the list instead of appending.
			if(!StringUtils.isNullOrEmpty(keyword)){
				ToastUtils2.hideSoftKeyboard(this);
				showLoading = true;
				page = 1;
				searchKey = keyword;
				gray_layout.setVisibility(View.GONE);
				searchResult_layout.setVisibility(View.VISIBLE);
				search_ll.setBackgroundColor(getResources().getColor(R.color.window_bg));
				loadOrders();
			}else{
				ToastUtils2.toast(mContext, "请输入搜索关键字");
			}
			break;
		case R.id.btn_clean:
			// Clearing also empties keyword, so a later search tap shows the "请输入搜索关键字" toast
			// until new text is typed.
			if(!String.valueOf(search_et.getText()).equals("")){
				search_et.setText("");
				keyword="";
				clean_btn.setVisibility(View.GONE);
			}
			break;
		case R.id.gray:
				finish();
				overridePendingTransition(0,R.anim.slide_down_out);
			break;
		default:
			break;

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 搜索 客户
	 */
	private void loadOrders() {
		AgentApp.getInstance().getUserInfo2();
		// Marks a request as pending. onRefresh ignores pulls until a failure or an issuccess "1"
		// response sets it back.
		canLoadMore=false;
		HashMap<String, String> paris = new HashMap<String, String>();
		// Fixed filter values are sent with every search. Only SearchKey and Page vary between
		// calls.
		paris.put("OperOrderType", "1");
		paris.put("UserType", "-1");
		paris.put("StateID", "0");
		paris.put("IsQianyue", "0");
		paris.put("CityName", "0");
		paris.put("SearchKey", searchKey);
		paris.put("Page", page + "");
		paris.put("PageSize", pageSize + "");
		mHttpApi.request(
				paramFactory("v4.4", true,"OrderList", paris, true),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						// A failure re-enables refresh, stops both spinners, hides the results and
						// shows a failure page whose retry opens the dialog again.
						super.onFailure(t, errorNo, strMsg);
						canLoadMore = true;
						finishRefresh();
						if(progressDialog!=null)
							progressDialog.dismiss();
						searchResult_layout.setVisibility(View.GONE);
						loadFailure(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showLoading = true;
								loadOrders();
							}
						});
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog opens only for the first request after a search tap or a
						// failure retry.
						if (showLoading) {
							progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在搜索...");
							showLoading = false;
						}
					}

					// A null result skips everything, including finishRefresh. A parse that yields
					// null or throws lands in the catch and shows the failure page.
					public void handleResponse(String result) {
						super.onSuccess(result);
						try {
							if (result != null) {
								loadSuccess();
								searchResult_layout.setVisibility(View.VISIBLE);
								customersListBean = JsonParser.parse(result, CustomersListBean.class);

								if ("1".equals(customersListBean.issuccess)) {
									totalCount = customersListBean.count;
									List<CustomersListBean.Orderlist> list= customersListBean.orderlist;
									if(progressDialog!=null)
										progressDialog.dismiss();
									// Example with count 45 and page size 20: the first response
									// fills 20 and page becomes 2, then paging appends up to 40
									// and 45. At 45, onLoadMore finds the size equal to totalCount
									// and stops.
									if(totalCount>0){
										customersCount_tv.setText("总共有" + totalCount+ "位客户");
										if (page == 1) {
											orderList.clear();
										}
										orderList.addAll(list);
										adapter.notifyDataSetChanged();
										canLoadMore = true;
										page++;
									}else{
										// A count of 0 hides the results. The display flag picks
										// whether the empty page shows the null_search image ("0")
										// or no image ("1").
										canLoadMore = true;
										searchResult_layout.setVisibility(View.GONE);
										if("0".equals(ToastUtils2.getDisplayFlag(getApplication()))){
											loadDataEmpty("暂无客户列表",R.drawable.null_search);
										}else if("1".equals(ToastUtils2.getDisplayFlag(getApplication()))){
											loadDataEmpty("暂无客户列表", 0);
										}
									}
								} else {
									showSearchFailed();
								}
								finishRefresh();
							}
						} catch (Exception e) {
							finishRefresh();
							showSearchFailed();
						}
					}

				}, true);
	}
	@Override
	public void onLoadMore() {
		showLoading = false;
		// Paging stops only when the loaded size equals totalCount exactly.
		if (totalCount == orderList.size()) {
			ToastUtils2.showToast(mContext, "暂无更多数据!", Toast.LENGTH_SHORT);
			customerList.setNoMoreData();
		} else if (ToastUtils2.isNetworkAvailable(mContext)) {
			loadOrders();
		} else {
			customerList.setLoadMoreFailed();
			ToastUtils2.toast(mContext, "网络连接异常！");
		}
	}
	/** Closes the search dialog and shows the failure page, whose retry searches again. */
	private void showSearchFailed() {
		if(progressDialog!=null)
			progressDialog.dismiss();
		searchResult_layout.setVisibility(View.GONE);
		loadFailure(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOrders();
			}
		});
	}
	/**
	 * Stops both the pull-to-refresh spinner and the list's load-more footer.
	 */
	private void finishRefresh() {
		swipeRefreshLayout.setRefreshing(false);
		customerList.setLoadMoreComplete();
	}
	@Override
	public void onRefresh() {
		// Offline, the swipe spinner is stopped here because no request will call finishRefresh.
		showLoading = false;
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			// Refresh restarts from page 1 only when no request is pending, so a request still in
			// flight keeps the page it was sent with.
			if(canLoadMore) {
				page = 1;
				loadOrders();
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
			ToastUtils2.toast(mContext, "网络连接异常！");
		}
		
	}
}
