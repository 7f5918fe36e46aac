/*
 * Runs a search screen that pages results into one XListView, either orders or non-local
 * customers, chosen by the "from" intent extra. Typing stores the text in keyword. Tapping the
 * search label copies it into searchKey, resets to page 1 and calls the loader for the current
 * mode. Each loader posts a paramFactory request through mHttpApi, and its callback fills the
 * mode's list, updates the count label and stops the list's refresh and load-more indicators.
 * onRefresh and onLoadMore reuse searchKey and move pageIndex. isLoadingFirstPage decides whether
 * a request's onStart shows the full-page loading view.
 */
package com.solvivo.jc.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.CustomerAdapter;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.NonLocalCustomer;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索订单/客户
 *
 */
public class SearchCustomersActivity extends BaseActivity implements OnClickListener,XListView.XListViewListener{

	@ViewInject(id = R.id.ll_search)
	private LinearLayout searchLayout;// 搜索bar
	@ViewInject(id = R.id.gray)
	private View grayView;//灰色部分
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout searchBar;//搜索框+cancel
	@ViewInject(id = R.id.tv_search)
	private TextView searchButton;// 搜
	@ViewInject(id = R.id.iv_search12)
	private ImageView searchIcon;// 搜索icon
	@ViewInject(id = R.id.rl_left)
	private RelativeLayout leftLayout;// 返回键
	@ViewInject(id = R.id.btn_clean)
	private Button cleanButton;// 清楚搜索框
	@ViewInject(id = R.id.et_search)
	private EditText searchEditText;// 输入框
	@ViewInject(id = R.id.rl_xlv)
	private RelativeLayout listContainer;//xlv所在的容器
	@ViewInject(id = R.id.tv_count)
	private TextView countText;// 订单总数
	@ViewInject(id = R.id.xlv_customer)
	private XListView customerListView;//订单/客户列表

	/**
	 * Follows the edit box as the user types. It is copied into searchKey only when a search is
	 * submitted, so paging and retries keep using the submitted term.
	 */
	private String keyword;// 搜索关键字
	private String searchKey;//真正搜索时候的 keyword
	protected CustomersListBean customersList;//访问接口返回的实体类对象
	/**
	 * Total reported by the last response. It is compared with the loaded list size to decide
	 * whether load-more fetches another page.
	 */
	protected int totalCount;//总数（订单或客户）
	private NonLocalCustomer nonLocalResult;//外地客户请求数据
	
	private OrderListAdapter orderAdapter;//订单列表适配器
	private CustomerAdapter nonLocalAdapter;//外地客户列表适配器
	private List<CustomersListBean.Orderlist> orderList=new ArrayList<CustomersListBean.Orderlist>();//订单列表
	private List<NonLocalCustomer.CustomerInfo> nonLocalCustomers;//外地客户列表
	
	/**
	 * When a launched screen returns this result code, onActivityResult reloads the order list
	 * from page 1.
	 */
	private final static int RESULTCODE_CANCEL = 233;
	/**
	 * Static, so it is shared by every instance of this screen. It is cleared when an order
	 * request starts and set again once the response is handled, so refresh skips a new order
	 * request while one is pending.
	 */
	private static boolean canLoadOrders = true;//可以加载订单信息
	
	/**
	 * When true, a request's onStart shows the full-page loading view and then clears the flag, so
	 * later page loads only use the list's own indicators. Failure paths set it back to true so a
	 * retry shows the loading view again.
	 */
	private boolean isLoadingFirstPage=true;//是否是第一次加载，如果是，则显示正在加载
	private int pageSize = 20;//订单每页显示20条
	/**
	 * One-based page number, sent as Page for orders and PageIndex for customers. The order path
	 * advances it in onLoadMore before the request; the customer path advances it after a
	 * successful page is appended.
	 */
	private int pageIndex = 1;//订单当前页
	/**
	 * Search, refresh and load-more act only on the values 1 and 2.
	 */
	private int fromType =0;//1表示订单界面正在请求，2表示外地客户界面正在请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_customer);
		closeTitle();
		setLoadPage(searchBar);
		initListeners();
		// Defaults to order mode when the extra is absent. Only the adapter for the chosen mode is
		// created and attached to the list.
		fromType=getIntent().getIntExtra("from", 1);
		if (fromType==1) {
			orderAdapter=new OrderListAdapter(mContext, orderList, customerListView, searchLayout, this);
			customerListView.setAdapter(orderAdapter);
		}else {
			nonLocalCustomers=new ArrayList<NonLocalCustomer.CustomerInfo>();
			nonLocalAdapter=new CustomerAdapter(mContext, nonLocalCustomers);
			customerListView.setAdapter(nonLocalAdapter);
		}
	}

	/** 监听返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, closes the screen with the slide-down exit.
		// Returning false for every key leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
		}
		return false;
	}
	
	private void initListeners() {
		leftLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		customerListView.setXListViewListener(this);
		// Pull-down and pull-up gestures call onRefresh and onLoadMore through the listener set
		// above.
		customerListView.setPullRefreshEnable(true);
		customerListView.setPullLoadEnable(true);
		grayView.setOnClickListener(this);
		// Shows the clear button and stores the typed text into keyword. afterTextChanged hides
		// the button again once the box is empty.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != ""){
					cleanButton.setVisibility(View.VISIBLE);
					keyword=s.toString();
				}else {
					cleanButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
				cleanButton.setVisibility(View.GONE);
				}
			}
			});
		searchEditText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Returning false leaves the long press unconsumed, so the EditText's default
				// long-press handling still runs.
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
			// A null or empty keyword shows a toast instead of searching. A submit hides the
			// keyboard, fixes searchKey, restarts at page 1 and swaps the gray overlay for the
			// result list before loading.
			if (!StringUtils.isNullOrEmpty(keyword)) {
				ToastUtils2.hideSoftKeyboard(this);
				searchKey=keyword;
				pageIndex=1;
				grayView.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
				searchLayout.setBackgroundColor(getResources().getColor(R.color.window_bg));
				/*订单界面搜索*/
				if (fromType == 1) {
					loadOrders();
				/*外地客户界面搜索*/
				} else if (fromType == 2) {
					loadNonLocalCustomers();
					
				}
			}else {
				ToastUtils2.showToast(mContext, "\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u5b57");
			}
			break;
		case R.id.btn_clean:
			// Acts only when the box has text. Resetting keyword means a following search tap
			// finds nothing to search.
			if (!String.valueOf(searchEditText.getText()).equals("")) {
				searchEditText.setText("");
				keyword="";
				cleanButton.setVisibility(View.GONE);
			}
			break;
		// Tapping the gray overlay closes the screen the same way as the back control.
		case R.id.gray:
			finish();
			overridePendingTransition(0, R.anim.slide_down_out);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULTCODE_CANCEL) {
			pageIndex=1;
			loadOrders();
			orderAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadOrders() {
		UserInfo userInfo = AgentApp.getInstance().getUserInfo2();
		String version ="";
		// Picks the version string passed to paramFactory. The first value is used only when
		// usertype is "0" and knowcurrent is 0.
		if ((userInfo.getUsertype().equals("0")) && (userInfo.knowcurrent == 0)) {
			version = "v3.7";
		}else {
			version = "v4.4";
		}
		canLoadOrders = false;
		HashMap<String, String> paris = new HashMap<String, String>();
		// Fixed filter values sent with every order search. Only SearchKey, Page and PageSize
		// change between calls.
		paris.put("OperOrderType", "0");
		paris.put("UserRankID", "-999");
		paris.put("StateID", "0");
		paris.put("IsQianyue", "0");
		paris.put("CityName", "0");
		paris.put("SearchKey", searchKey);
		paris.put("Page", pageIndex + "");
		paris.put("PageSize", pageSize + "");
		mHttpApi.request(paramFactory(version, true, "OrderList", paris, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (t!=null) {
						customerListView.setVisibility(View.VISIBLE);
						loadSuccess();
						customersList = JsonParser.parse(t, CustomersListBean.class);
						if (customersList !=null) {
							totalCount=customersList.count;
							List<CustomersListBean.Orderlist> tenmpOrderList = customersList.orderlist;
							stopListLoading();
							// A positive count updates the label and merges the page. Page 1
							// clears the list first, so a refresh replaces the rows; later pages
							// append. For example, with count 45 and pages of 20, 20 and 5 rows,
							// orderList grows to 20, 40, then 45, and onLoadMore then sees 45 ==
							// 45 and stops.
							if (totalCount > 0) {
								countText.setText("\u603b\u5171" + totalCount + "\u4f4d\u5ba2\u6237");
								if (pageIndex==1) {
									orderList.clear();
								}
								orderList.addAll(tenmpOrderList);
								canLoadOrders = true;
								orderAdapter.notifyDataSetChanged();
							}else {
								canLoadOrders = true;
								customerListView.setVisibility(View.GONE);
								loadDataEmpty("\u6682\u65e0\u641c\u7d22\u7ed3\u679c", R.drawable.null_search);
							}
						}else {
							customerListView.setVisibility(View.GONE);
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadOrders();
								}
							});
							// Re-arming the flag makes the retry's onStart show the full-page
							// loading view. The retry reuses the current searchKey and pageIndex.
							isLoadingFirstPage=true;
							canLoadOrders = true;
							stopListLoading();
						}
					}
				} catch (Exception e) {
					// An exception while parsing or updating views ends in the same retry view as
					// a network failure, with the order request flag released.
					canLoadOrders = true;
					stopListLoading();
					customerListView.setVisibility(View.GONE);
					loadFailure(new OnClickListener() {
						@Override
						public void onClick(View v) {
							isLoadingFirstPage=true;
							loadOrders();
						}
					});
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				canLoadOrders = true;
				stopListLoading();
				customerListView.setVisibility(View.GONE);
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isLoadingFirstPage=true;
						loadOrders();
					}
				});
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Only the first load, or a load after a failure re-armed the flag, shows the
				// full-page loading view.
				if (isLoadingFirstPage) {
					loadStart();
					isLoadingFirstPage = false;
				}
			}
			
		},true);
	}
	
	/**
	 * 外地客户访问接口加载外地客户数据
	 */
	private void loadNonLocalCustomers(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", pageIndex + "");
		map.put("PageSize", pageSize + "");
		map.put("KeyWords", searchKey);
		mHttpApi.request(paramFactory("v4.2", true, "NonLocalCustomerList", map,true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				if (t != null) {
					nonLocalResult = JsonParser.parse(t, NonLocalCustomer.class);
					if (nonLocalResult != null) {
						// An issuccess value of "1" takes the data path. Any other value shows the
						// retry view and toasts the server's errormessage.
						if (nonLocalResult.issuccess.equals("1")) {
							totalCount = nonLocalResult.recordcount;
							countText.setText("\u603b\u5171\u6709"+totalCount+"\u4f4d\u5ba2\u6237");
							if (totalCount == 0) {
								loadDataEmpty("\u6682\u65e0\u5916\u5730\u5ba2\u6237",
										R.drawable.ebs_nononlocal);
							} else {
								// Appends while fewer rows are held than recordcount, or always on
								// page 1, which clears first; pageIndex then advances. For
								// example, with recordcount 30, page 1 gives 20 rows and pageIndex
								// 2, page 2 brings 30 rows and pageIndex 3, and onLoadMore then
								// sees 30 < 30 is false and toasts.
								if (nonLocalCustomers.size() < totalCount
										|| pageIndex == 1) {
									if (pageIndex == 1) {
										nonLocalCustomers.clear();
									}
									nonLocalCustomers
											.addAll(nonLocalResult.customerinfolist);
									nonLocalAdapter.notifyDataSetChanged();
									pageIndex++;
								} 
							}
						} else {
							showLoadFailure();
							ToastUtils2.showToast(mContext,nonLocalResult.errormessage);
						}
					} else {
						showLoadFailure();
					}
				}else {
					showLoadFailure();
				}
				// Runs after every branch that reached onSuccess, including error bodies, so the
				// header and footer stop spinning.
				stopListLoading();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showLoadFailure();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (isLoadingFirstPage) {
					loadStart();
					isLoadingFirstPage = false;
				}
			}

		},true);
	}
	
	/**
	 * Retry view for customer mode. It re-arms the full-page loading view, and its button reloads
	 * with the current searchKey and pageIndex.
	 */
	private void showLoadFailure() {
		isLoadingFirstPage = true;
		loadFailure(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNonLocalCustomers();
			}
		});
	}

	/**
	 * Stops both the header and the footer indicators, whichever gesture started the load.
	 */
	private void stopListLoading() {
		customerListView.stopRefresh();
		customerListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		/*订单界面搜索*/
		if (fromType==1) {
			// Cleared so that a refresh uses only the pull header, not the full-page loading view.
			isLoadingFirstPage=false;
			// keyword stays in step with the box. searchKey keeps the last search, so the refresh
			// repeats it from page 1.
			keyword=String.valueOf(searchEditText.getText());
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				pageIndex = 1;
				// Refresh restarts at page 1 but sends a request only while no order request is
				// pending. Without a network, only the header is stopped and a toast is shown.
				if (canLoadOrders) {
					loadOrders();
				}
			} else {
				customerListView.stopRefresh();
				ToastUtils2.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff01");
			}
		/*外地客户搜索*/
		}else if (fromType==2){
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				// Customer mode restarts at page 1 without checking for a pending request.
				pageIndex = 1;
				loadNonLocalCustomers();
			} else {
				customerListView.stopRefresh();
				ToastUtils2.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			}
		}
	}

	@Override
	public void onLoadMore() {
		/*订单界面搜索*/
		if (fromType==1) {
			isLoadingFirstPage=false;
			// Order mode stops when the loaded rows equal totalCount. Otherwise it advances
			// pageIndex before requesting, and the callback appends that page.
			if (totalCount == orderList.size()) {
				customerListView.stopLoadMore();
				ToastUtils2.showToastWithDuration(this, "\u6682\u65e0\u66f4\u591a\u6570\u636e!", Toast.LENGTH_SHORT);
			} else {
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					pageIndex++;
					loadOrders();
				} else {
					customerListView.stopLoadMore();
					ToastUtils2.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff01");
				}
			}
		/*外地客户界面搜索*/
		}else if (fromType==2){
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				// Requests the page already advanced by the previous successful load. Once every
				// row is held it stops the footer, and it toasts only if there was at least one
				// result.
				if (nonLocalCustomers.size() < totalCount) {
					loadNonLocalCustomers();
				} else {
					customerListView.stopLoadMore();
					if (totalCount != 0) {
						ToastUtils2.showToastWithDuration(mContext, "\u5df2\u52a0\u8f7d\u5b8c", Toast.LENGTH_SHORT);
					}
				}
			} else {
				// Without a network, the footer is put into its failed state instead of simply
				// being stopped.
				customerListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			}
		}
	}
}
