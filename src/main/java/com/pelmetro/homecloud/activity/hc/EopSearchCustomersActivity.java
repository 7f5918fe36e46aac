/*
 * Searches customer orders by a typed keyword and shows the paged results in a list with
 * pull-to-refresh and load-more. Typing only records text in content; tapping search copies it to
 * keyWord, resets page to 1 and isFirst, then calls CustomersListAsyncTask. A successful page
 * appends to aList, which the adapter shares, and advances page. loadMore requests the next page
 * until aList holds Count rows, and onRefresh restarts from page 1 only when isEnd shows no
 * request in flight. isFirst decides whether a progress dialog appears, so only the first request
 * of a search, or a retry after a network failure, shows it.
 */
package com.pelmetro.homecloud.activity.hc;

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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.adapter.HosCustomerlistAdapter;
import com.pelmetro.homecloud.entity.CustomersListBean;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.recycleView.JRecyclerView;
import com.pelmetro.homecloud.view.recycleView.OnLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索客户列表
 */
public class EopSearchCustomersActivity extends ZXBBaseActivity implements
		android.view.View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
	/**
	 * Read from the "sphone" intent extra and handed to the adapter when it is built.
	 */
	private String sphone;
	@ViewInject(id = R.id.iv_search12)
	private ImageView iv_search12;
	@ViewInject(id = R.id.tv_count1)
	private TextView tv_count1;
	@ViewInject(id = R.id.rl_left)
	private RelativeLayout rl_left;
	@ViewInject(id = R.id.recyclerview)
	private JRecyclerView recyclerView;
	@ViewInject(id = R.id.swiperefreshlayout)
	private SwipeRefreshLayout swiperefreshlayout;
	@ViewInject(id = R.id.et_search)
	private EditText et_search;
	/**
	 * Last parsed response; Count is the server's total, compared with aList.size() in loadMore to
	 * decide whether more pages exist.
	 */
	protected CustomersListBean bean;
	protected int Count;
	/**
	 * Backing list shared with cAdapter. It is cleared when page 1 succeeds and appended to on
	 * later pages.
	 */
	private List<CustomersListBean.Orderlist> aList = new ArrayList<CustomersListBean.Orderlist>();
	private HosCustomerlistAdapter cAdapter;
	@ViewInject(id = R.id.tv_search)
	private TextView tv_search;
	@ViewInject(id = R.id.btn_clean)
	private Button btn_clean;
	/**
	 * Latest text from the watcher. It reaches keyWord only on a search tap, so editing the field
	 * does not change the keyword used by later page requests.
	 */
	private String content;
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout rl_search;
	@ViewInject(id = R.id.ll_search)
	private LinearLayout ll_search;
	@ViewInject(id = R.id.gray)
	private View gray;
	@ViewInject(id = R.id.rl_swipe)
	private RelativeLayout rl_swipe;
	@ViewInject(id = R.id.rl_xlv)
	private RelativeLayout rl_xlv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.hos_search_customer);
		closeTitle();
		setLoadPage(rl_search);
		setlistener();
		// sphone must be read before initRecycleView, because the adapter is constructed with it.
		sphone = getIntent().getStringExtra("sphone");
		rl_xlv.setVisibility(View.GONE);
		rl_swipe.setVisibility(View.VISIBLE);
		initRecycleView();
	}

	private void initRecycleView() {
		cAdapter = new HosCustomerlistAdapter(this, aList, sphone);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(cAdapter);
		// Enables load-more, so reaching the list end calls loadMore on this activity.
		recyclerView.setLoadMore(true);
		recyclerView.setOnLoadListener(this);
		swiperefreshlayout.setOnRefreshListener(this);
		swiperefreshlayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swiperefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes. Returning false reports every key
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
		}
		return false;
	}

	private void setlistener() {
		rl_left.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		gray.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != "") {
					btn_clean.setVisibility(View.VISIBLE);
					content = s.toString();
				} else {
					btn_clean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the clear button once the field becomes empty.
				if (s.length() < 1) {
					btn_clean.setVisibility(View.GONE);
				}
			}
		});

		et_search.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Returning false leaves the long press unconsumed, so the field's default
				// long-press handling still runs.
				return false;
			}
		});
	}

	/**
	 * Progress dialog created in onStart. keyWord is the search term sent with every page request.
	 */
	Dialog dialog;
	private boolean isFirst = true;
	private String keyWord;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// A null or empty keyword only shows a toast and sends no request.
			if (!StringUtils.isNullOrEmpty(content)) {
				IntentUtils.hideSoftKeyBoard(this);
				// isFirst makes onStart show the dialog, and page 1 makes a successful response
				// replace the old results instead of appending to them.
				isFirst = true;
				page = 1;
				keyWord = content;
				gray.setVisibility(View.GONE);
				rl_swipe.setVisibility(View.VISIBLE);
				ll_search.setBackgroundColor(getResources().getColor(R.color.window_bg));
				CustomersListAsyncTask();

			} else {
				Utils.toast(mContext, "请输入搜索关键字");
			}
			break;
		case R.id.rl_left:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		case R.id.btn_clean:
			// Clearing is skipped when the field is already empty.
			if (!String.valueOf(et_search.getText()).equals("")) {
				et_search.setText("");
				content = "";
				btn_clean.setVisibility(View.GONE);
			}
			break;
		case R.id.gray:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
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
	 * isEnd is false while a request is pending. page is the next page to request, for example 2
	 * after page 1 returned its 20 rows.
	 */
	private static boolean isEnd = true;
	private int pagesize = 20;
	private int page = 1;

	/**
	 * Fetches one page of the "OrderList" search for keyWord and the current page, at pagesize
	 * rows per page. On success with results, it appends to aList and advances page. Every request
	 * clears isEnd, and a network failure or a successful response with issuccess "1" sets it
	 * again.
	 */
	private void CustomersListAsyncTask() {
		SolviVoApplication.getSelf().getUserInfo();
		isEnd = false;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OperOrderType", "1");
		paris.put("UserType", "-1");
		paris.put("StateID", "0");
		paris.put("IsQianyue", "0");
		paris.put("CityName", "0");
		paris.put("SearchKey", keyWord);
		paris.put("Page", page + "");
		paris.put("PageSize", "" + pagesize);
		paris.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
		paris.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());
		AfinalHttpApi.getmHttpApi().get(
				VersionUtil.getVersionUtilSelf().getMap("v4.4", true, "OrderList", paris, true),
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failure clears the pending state, stops both indicators and hides the
						// list. The retry view sets isFirst, so the retry shows the dialog again.
						isEnd = true;
						stoprRefreshandLoad();
						if (dialog != null) {
							dialog.dismiss();
						}
						rl_swipe.setVisibility(View.GONE);
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isFirst = true;
								CustomersListAsyncTask();
							}
						});
					}

					@Override
					public void onStart() {
						super.onStart();
						// loadMore and onRefresh clear isFirst, so paging and pull-to-refresh
						// requests show no dialog.
						if (isFirst) {
							dialog = Utils.showProcessDialog(mContext, "正在搜索...");
							isFirst = false;
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							if(t!=null){
								rl_swipe.setVisibility(View.VISIBLE);
								bean = JsonUtils.getJson(t,
										CustomersListBean.class);
								if ("1".equals(bean.issuccess)) {
									Count = bean.count;
									List<CustomersListBean.Orderlist> list = bean.orderlist;
									if (dialog != null) {
										dialog.dismiss();
									}
									// Example with Count 45 and pagesize 20: page 1 adds 20 rows
									// and page becomes 2, and page 2 brings the list to 40. Page 3
									// brings it to 45, after which loadMore sees 45 == 45 and
									// stops.
									if (Count > 0) {
										tv_count1.setText("总共有" + Count + "位客户");
										// A page-1 response replaces the list. This happens on a
										// new search or a refresh.
										if (page == 1) {
											aList.clear();
										}
										aList.addAll(list);
										cAdapter.notifyDataSetChanged();
										isEnd = true;
										page++;
									} else {
										isEnd = true;
										rl_swipe.setVisibility(View.GONE);
										loadDataEmpty("暂无客户列表", 0);
									}
									stoprRefreshandLoad();
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									stoprRefreshandLoad();
									rl_swipe.setVisibility(View.GONE);
									loadFailure(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											CustomersListAsyncTask();
										}
									});
								}
							}
						} catch (Exception e) {
							if (dialog != null) {
								dialog.dismiss();
							}
							stoprRefreshandLoad();
							rl_swipe.setVisibility(View.GONE);
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomersListAsyncTask();
								}
							});
						}
					}
				}, 0);
	}

	@Override
	public void loadMore() {
		isFirst = false;
		// Equal counts mean every row is loaded, so the list is put in its finished state instead
		// of sending a request.
		if (Count == aList.size()) {
			Utils.toast(mContext, "暂无更多数据!", Toast.LENGTH_SHORT);
			recyclerView.setLoadFinishState();
		} else {
			// Without a connection, no request is sent and the list shows its load-failed state.
			if (Utils.isNetConn(mContext)) {
				CustomersListAsyncTask();
			} else {
				recyclerView.setLoadFailState();
				Utils.toast(mContext, "网络连接异常！");
			}
		}

	}

	/**
	 * Stops the pull spinner and the load-more footer. Every completion path calls this.
	 */
	private void stoprRefreshandLoad() {
		swiperefreshlayout.setRefreshing(false);
		recyclerView.setLoadCompleteState();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh relies on its own spinner, so no progress dialog is shown.
		isFirst = false;
		if (Utils.isNetConn(mContext)) {
			// page is reset only when a new request is made, so a request still in flight
			// keeps the page it was sent with.
			if (isEnd) {
				page = 1;
				CustomersListAsyncTask();
			}
		} else {
			// Without a connection the spinner is stopped at once, because no response will arrive
			// to stop it.
			swiperefreshlayout.setRefreshing(false);
			Utils.toast(mContext, "网络连接异常！");
		}
	}
}
