/*
 * Runs a customer search screen that, depending on the "from" extra, lists either order customers
 * (1, the default) or non-local customers (any other value), each with its own adapter and
 * endpoint. keyword follows the edit box as the user types. Tapping search copies it into
 * submittedKeyword, resets pageIndex to 1, reveals the list and fires the request that matches
 * sourceType. Pull-to-refresh and load-more reuse submittedKeyword, so later edits have no effect
 * until search is tapped again. firstLoad decides whether a request shows the full loading state,
 * and canLoad keeps order refreshes from overlapping.
 */
package com.solvivo.home.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.adapter.NonLocalCustomerAdapter;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.NonLocalCustomer;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchCustomersActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {
	@ViewInject(id = R.id.ll_search)
	private LinearLayout searchLayout;
	@ViewInject(id = R.id.gray)
	private View grayMask;
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout searchContainer;
	@ViewInject(id = R.id.tv_search)
	private TextView searchButton;
	@ViewInject(id = R.id.iv_search12)
	private ImageView searchIcon;
	@ViewInject(id = R.id.rl_left)
	private RelativeLayout leftLayout;
	@ViewInject(id = R.id.btn_clean)
	private Button cleanButton;
	@ViewInject(id = R.id.et_search)
	private EditText searchEdit;
	@ViewInject(id = R.id.rl_xlv)
	private RelativeLayout listContainer;
	@ViewInject(id = R.id.tv_count)
	private TextView countText;
	@ViewInject(id = R.id.xlv_customer)
	private XListView customerListView;

	/**
	 * Created only in non-local mode; order mode uses orderList instead.
	 */
	private List<NonLocalCustomer.CustomerInfo> nonLocalCustomers;
	private OrderListAdapter orderAdapter;
	private NonLocalCustomerAdapter nonLocalAdapter;
	private String keyword;
	/**
	 * The only key that requests send. It changes only when search is tapped with a non-empty
	 * keyword.
	 */
	private String submittedKeyword;
	/** 外地客户 */
	private NonLocalCustomer nonLocalCustomer;
	private List<CustomersListBean.Orderlist> orderList = new ArrayList<CustomersListBean.Orderlist>();
	/**
	 * onStart calls loadStart only while this is true and then clears it. Failure and retry paths
	 * set it back to true so a retry shows the loading state again, while refresh and load-more
	 * clear it first.
	 */
	private boolean firstLoad = true;
	private int pageSize = 20;
	/**
	 * One-based. The order path increments it before requesting the next page, but the non-local
	 * path increments it only after a page has been appended, so there it always names the next
	 * page to fetch.
	 */
	private int pageIndex = 1;
	private int sourceType = 0;// 保存来源
	protected CustomersListBean customersListBean;
	protected int totalCount;
	/**
	 * Being static, it is shared by every instance of this activity and keeps its value after an
	 * instance finishes.
	 */
	private static boolean canLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.search_customer);
		initBaseViews();
		setupSearchBar(searchContainer);
		initListeners();
		// getIntExtra returns 1 when the extra is absent, so order mode is the default. Only 1 and
		// 2 trigger searches in onClick and in the list callbacks.
		sourceType = getIntent().getIntExtra("from", 1);
		if (sourceType == 1) {
			orderAdapter = new OrderListAdapter(mContext, orderList, customerListView, searchLayout, this);
			customerListView.setAdapter(orderAdapter);
		} else {
			nonLocalCustomers = new ArrayList<NonLocalCustomer.CustomerInfo>();
			nonLocalAdapter = new NonLocalCustomerAdapter(mContext, nonLocalCustomers);
			customerListView.setAdapter(nonLocalAdapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeatCount stops a held back key from finishing the screen more than once. The
		// exit uses the slide-down animation, as the other close paths do.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
		}
		return false;
	}

	private void initListeners() {
		leftLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		customerListView.setListViewListener(this);
		customerListView.setPullRefreshEnable(true);
		customerListView.setPullLoadEnable(true);
		grayMask.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				if (s != "") {
					cleanButton.setVisibility(View.VISIBLE);
					// keyword mirrors the field on every edit, but nothing is sent until search is
					// tapped.
					keyword = s.toString();
				} else {
					cleanButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Hides the clean button once the field is empty, including after btn_clean clears
				// it.
				if (s.length() < 1) {
					cleanButton.setVisibility(View.GONE);
				}
			}
		});
		searchEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		case R.id.tv_search:
			// An empty keyword only shows a toast, so no request is sent and the list stays
			// hidden.
			if (!StringUtils.isEmpty(keyword)) {
				IntentUtils2.hideKeyboard(this);
				submittedKeyword = keyword;
				pageIndex = 1;
				grayMask.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
				searchLayout.setBackgroundColor(getResources().getColor(R.color.window_bg));
				if (sourceType == 1) {
					loadOrders();
				} else if (sourceType == 2) {
					loadNonLocalCustomers();
				}
			} else {
				ToastUtils.showToast(mContext, "请输入搜索关键字");
			}
			break;
		case R.id.btn_clean:
			// setText("") also fires the TextWatcher above, and keyword is cleared explicitly as
			// well.
			if (!String.valueOf(searchEdit.getText()).equals("")) {
				searchEdit.setText("");
				keyword = "";
				cleanButton.setVisibility(View.GONE);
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

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 255 with RESULT_OK updates one order row in place from the "index" and
		// "content" extras. Result code 233 reloads order page 1 whatever the request code. Both
		// branches go through orderAdapter, which exists only in order mode.
		if (resultCode == RESULT_OK && requestCode == 255) {
			int index = data.getIntExtra("index", -1);
			String content = data.getStringExtra("content");
			orderAdapter.updateItemContent(content, index);
		} else if (resultCode == 233) {
			pageIndex = 1;
			loadOrders();
			orderAdapter.notifyDataSetChanged();
		}
	}

	private void loadOrders() {
		// The API version depends on the user. For example, usertype "1", or usertype "0" with
		// knowcurrent 5, gets 4.4.0, while usertype "0" with any other knowcurrent keeps 3.7.0.
		String version = "3.7.0";
		UserInfo info = AgentApp.getInstance().getUserInfo();
		if ((info.usertype.equals("0") && info.knowcurrent == 5) || info.usertype.equals("1")) {
			version = "4.4.0";
		}
		// This blocks onRefresh from starting a second order request until a response is handled.
		// The failure path also resets it.
		canLoad = false;
		HashMap<String, String> paris = new HashMap<String, String>();
		// These filters are fixed. Only SearchKey, Page and PageSize vary between requests.
		paris.put("UserRankID", "-999");
		paris.put("StateID", "0");
		paris.put("IsQianyue", "0");
		paris.put("CityName", "0");
		paris.put("SearchKey", submittedKeyword);
		paris.put("Page", pageIndex + "");
		paris.put("PageSize", pageSize + "");
		httpClient.post(buildUrl(version, true, "OrderList", paris, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				handleSuccess((String) result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				canLoad = true;
				finishListLoading();
				customerListView.setVisibility(View.GONE);
				loadFailure(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						firstLoad = true;
						loadOrders();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				if (firstLoad) {
					loadStart();
					firstLoad = false;
				}
			}

			public void handleSuccess(String result) {
				super.onSuccess(result);
				try {
					if (result != null) {
						customerListView.setVisibility(View.VISIBLE);
						loadSuccess();
						customersListBean = JsonParser.parseObject(result, CustomersListBean.class);
						if (customersListBean != null) {
							totalCount = customersListBean.count;
							List<CustomersListBean.Orderlist> temp = customersListBean.orderlist;
							finishListLoading();
							// A positive count replaces the list on page 1 and appends on later
							// pages, re-enabling refresh in each case. A count of zero hides the
							// list and shows the empty state.
							if (totalCount > 0) {
								countText.setText("总共" + totalCount + "位客户");
								if (pageIndex == 1) {
									orderList.clear();
								}
								orderList.addAll(temp);
								canLoad = true;
								orderAdapter.notifyDataSetChanged();
							} else {
								canLoad = true;
								customerListView.setVisibility(View.GONE);
								loadDataEmpty("暂无搜索结果", R.drawable.null_search);
							}
						} else {
							customerListView.setVisibility(View.GONE);
							loadFailure(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									loadOrders();
								}
							});
							firstLoad = true;
							canLoad = true;
							finishListLoading();
						}
					}
				} catch (Exception e) {
					canLoad = true;
					finishListLoading();
					customerListView.setVisibility(View.GONE);
					loadFailure(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							firstLoad = true;
							loadOrders();
						}
					});
				}
			}

		}, true);
	}

	private void loadNonLocalCustomers() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", pageIndex + "");
		map.put("PageSize", pageSize + "");
		map.put("KeyWords", submittedKeyword);

		httpClient.post(buildUrl("4.2.0", true, "NonLocalCustomerList", map, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object result) {
						handleSuccess((String) result);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (firstLoad) {
							loadStart();
							firstLoad = false;
						}
					}

					public void handleSuccess(String result) {
						super.onSuccess(result);
						loadSuccess();
						if (result != null) {
							nonLocalCustomer = JsonParser.parseObject(result,
									NonLocalCustomer.class);
							if (nonLocalCustomer != null) {
								// The server must report issuccess "1". Otherwise its errormessage
								// is shown in a toast next to the retry state.
								if (nonLocalCustomer.issuccess.equals("1")) {
									totalCount = nonLocalCustomer.recordcount;
									countText.setText("总共有" + totalCount + "位客户");
									if (totalCount == 0) {
										loadDataEmpty("暂无外地客户", R.drawable.ebs_nononlocal);
									} else {
										// With pageSize 20 and 45 records, pages 1, 2 and 3 are
										// appended and pageIndex ends at 4. Since 45 is then not
										// below 45, onLoadMore stops asking.
										if (nonLocalCustomers.size() < totalCount || pageIndex == 1) {
											if (pageIndex == 1) {
												nonLocalCustomers.clear();
											}
											nonLocalCustomers.addAll(nonLocalCustomer.customerinfolist);
											nonLocalAdapter.notifyDataSetChanged();
											pageIndex++;
										}
									}
								} else {
									showNonLocalRetry();
									ToastUtils.showToast(mContext, nonLocalCustomer.errormessage);
								}
							} else {
								showNonLocalRetry();
							}
						} else {
							showNonLocalRetry();
						}
						finishListLoading();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showNonLocalRetry();
					}
				}, true);
	}

	/**
	 * Sets firstLoad before offering retry so that the retried request's onStart shows loadStart
	 * again.
	 */
	private void showNonLocalRetry() {
		firstLoad = true;
		loadFailure(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNonLocalCustomers();
			}
		});
	}

	private void finishListLoading() {
		customerListView.stopRefresh();
		customerListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (sourceType == 1) {
			// Clearing firstLoad keeps a pull-to-refresh from triggering loadStart.
			firstLoad = false;
			// An order refresh keeps keyword in step with the field and reloads with the last
			// submittedKeyword, so the current results are refetched.
			keyword = String.valueOf(searchEdit.getText());
			if (ToastUtils.isNetworkConnected(mContext)) {
				pageIndex = 1;
				if (canLoad) {
					loadOrders();
				}
			} else {
				customerListView.stopRefresh();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		} else if (sourceType == 2) {
			if (ToastUtils.isNetworkConnected(mContext)) {
				pageIndex = 1;
				loadNonLocalCustomers();
			} else {
				customerListView.stopRefresh();
				ToastUtils.showToast(mContext, "网络连接异常");
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (sourceType == 1) {
			firstLoad = false;
			// The end is detected when the loaded count equals totalCount. For example, 40 results
			// are exhausted after two pages of 20.
			if (totalCount == orderList.size()) {
				customerListView.stopLoadMore();
				ToastUtils.showToastWithDuration(this, "暂无更多数据!", Toast.LENGTH_SHORT);
			} else if (ToastUtils.isNetworkConnected(mContext)) {
				pageIndex++;
				loadOrders();
			} else {
				customerListView.stopLoadMore();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		} else if (sourceType == 2) {
			if (ToastUtils.isNetworkConnected(mContext)) {
				// pageIndex is not incremented here, because the non-local success handler already
				// advanced it past the last page it appended.
				if (nonLocalCustomers.size() < totalCount) {
					loadNonLocalCustomers();
				} else {
					customerListView.stopLoadMore();
					// The "finished" toast is skipped when the search found no customers at all.
					if (totalCount != 0) {
						ToastUtils.showToastWithDuration(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				customerListView.stopLoadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常");
			}
		}
	}
}
