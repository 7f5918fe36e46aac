/*
 * Shows a paged, pull-to-refresh list of bids loaded from the server, and lets the user claim one
 * after a verification-code exchange. onResume, onRefresh and a tap on the reload layer reset
 * pageIndex to 1 and call loadBids. onLoadMore moves to the next page, and its results are
 * appended to bidList, which the fragment shares with BidAdapter. The response handling switches
 * between the loading overlay, the reload layer, the empty tip and the list. A row's button stores
 * currentBid and calls sendVerifyCode; the code it returns opens the dialog, and correct input
 * calls submitBid, which removes the bid and opens IWSubActivity.
 */
package com.solvivo.home.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.activity.IWSubActivity;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.VerifyCodeInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the click listener for the reload layer and as the XListView pull-to-refresh and
 * load-more listener, both registered in setListeners.
 */
public class BidFragment extends Fragment implements OnClickListener,
		OnXListViewListener {
	private XListView listView;
	/**
	 * The same instance is handed to BidAdapter, and it is changed only in place through clear,
	 * addAll and remove, so the adapter always holds the current rows.
	 */
	private ArrayList<Bid> bidList = new ArrayList<Bid>();
	private Context context;
	private AgentApp app;
	private AfinalHttpApi httpApi;
	/**
	 * pageIndex is 1-based and is sent as "page"; pageSize is sent as "pagesize" with every list
	 * request.
	 */
	private int pageIndex = 1, pageSize = 20;
	private BidAdapter adapter;
	public boolean enabled=true;
	private TextView tipsView;
	View codeView;
	private Dialog codeDialog;
	private Dialog loadingDialog;
	private Editor prefsEditor;
	/**
	 * showProgress decides whether the first-page request shows the full-page spinner; needInflate
	 * makes the dialog layout inflate only once, after which the same view is reused.
	 */
	private boolean showProgress = true, needInflate = true;
	// 自定义loading页面
	// 总的加载页面布局
	RelativeLayout loadingContainer;
	// 加载动画图
	ProgressBar progressBar;
	// 出现异常或无法联网的页面，点击重新刷新
	LinearLayout reloadLayer;

	/**
	 * Set from the SendVerifyCode response; it is compared against the user's input and then sent
	 * as "verifycode" when the bid is submitted.
	 */
	private String verifyCode;
	/**
	 * Static, so every instance shares it; when true, the next onLoadMore requests the same page
	 * again instead of incrementing pageIndex.
	 */
	public static boolean loadMoreFailed = false;
	private Bid currentBid;
	/**
	 * Static as well; each list response clears it, and only a non-empty page or an empty
	 * load-more response sets it back to true, so onLoadMore can stop paging.
	 */
	public static boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bid, container, false);
		app = AgentApp.getInstance();
		httpApi = AfinalHttpApi.getInstance();
		// The application context is used for toasts, preferences and the dialog layout, while the
		// Activity itself is passed where a Dialog needs a window.
		context = getActivity().getApplicationContext();
		prefsEditor = context.getSharedPreferences("solvivo_home",
				Context.MODE_PRIVATE).edit();
		initViews(view);
		setListeners();
		// The adapter receives bidList itself, so the later mutations in loadBids and submitBid
		// take effect once adapter.update is called.
		adapter = new BidAdapter(getActivity(), bidList);
		listView.setAdapter(adapter);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume drops any earlier load-more failure and reloads page 1 with the full-page
		// spinner, so the list is refreshed each time the fragment becomes visible.
		loadMoreFailed = false;
		pageIndex = 1;
		showProgress = true;
		loadBids();
	}

	private void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.xlv_iwbid);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		tipsView = (TextView) view.findViewById(R.id.tv_tips);
		loadingContainer = (RelativeLayout) view
				.findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		reloadLayer = (LinearLayout) view.findViewById(R.id.clickReloadLayer);
		// Created once here; showVerifyCodeDialog sets its content view each time it opens.
		codeDialog = new Dialog(getActivity(), R.style.verification_code);
	}

	private void setListeners() {
		listView.setXListViewListener(this);
		reloadLayer.setOnClickListener(this);
	}
	protected void reload() {
		pageIndex = 1;
		showProgress = true;
		loadBids();
	}

	private void loadBids() {
		// Builds the list request for the current pageIndex from the logged-in user's city and id;
		// ckkey is derived from the same id by StringUtils.getCheckKey.
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "AppDealerInfos0209");
        params.put("cityname", app.getUserInfo().cityname);
        params.put("solvivoId", app.getUserInfo().soufunid);
        params.put("ckkey", StringUtils.getCheckKey(app.getUserInfo().soufunid));
        params.put("page", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        httpApi.request(params, new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleResult((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.showToast(context, "网络获取数据失败，请检查网络");
                finishRefresh();
                // After a failed page 2 or later, the flag keeps pageIndex where it is. Example:
                // page 3 fails, so the next onLoadMore skips the increment and asks for page 3
                // again.
                if (pageIndex > 1) {
                    loadMoreFailed = true;
                }
                showReloadLayer();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only a first-page load with showProgress covers the screen; pull-to-refresh
                // clears showProgress and so shows only the list header.
                if (1 == pageIndex && showProgress) {
                    showLoading();
                }
            }

            public void handleResult(String t) {
                super.onSuccess(t);
                // hasMore starts false for every response and is raised again only in the branches
                // below.
                hasMore = false;
                if (!StringUtils.isNullOrEmpty(t)) {
                    hideLoading();
                    String str = t;
                    String mCount = null;
                    try {
                        // The first element of the "common" list carries the server time, saved
                        // under "newbid", and the total count. If that parse throws, the whole
                        // response is tried as a single Result; a non-empty message is shown as
                        // the empty tip, and the return skips finishRefresh and the adapter update
                        // further down.
                        Result mResult = JsonParser2.parseList(str, "common", Result.class).get(0);
                        prefsEditor.putString("newbid", mResult.currenttime);
                        prefsEditor.commit();
                        mCount = mResult.totalcount;
                    } catch (Exception e) {
                        try {
                            Result mResult = JsonParser2.parseObject(str, Result.class);
                            if (mResult != null && !StringUtils.isNullOrEmpty(mResult.message)) {
                                tipsView.setText(mResult.message);
                                showEmpty();
                                return;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                    // If parsing the "task" list throws, this empty list is kept and treated the
                    // same as a page with no items.
                    ArrayList<Bid> bidlist = new ArrayList<Bid>();
                    try {
                        bidlist = JsonParser2.parseList(str,
                                "task", Bid.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.log("cj", "111111111111111111");
                    if (bidlist != null) {
                        if (bidlist.size() > 0) {
                            tipsView.setVisibility(View.GONE);
                            // 之前可能因为没有数据而隐藏了列表
                            listView.setVisibility(View.VISIBLE);
                            // Page 1 replaces the list. Later pages are appended while the list is
                            // shorter than totalcount, or when no count came back. Example: count
                            // "45" with 40 rows appends the next 20 to reach 60, and any further
                            // page is then dropped.
                            if (1 == pageIndex) {
                                bidList.clear();
                                bidList.addAll(bidlist);
                            } else if (pageIndex > 1) {
                                    if (StringUtils.isNullOrEmpty(mCount) || bidList.size() < Integer.parseInt(mCount)) {
                                        bidList.addAll(bidlist);
                                    }
                                adapter.update(bidList);
                            }
                            hasMore = true;
                            loadMoreFailed = false;
                        } else {
                            // An empty first page clears the rows and shows the tip. An empty
                            // later page leaves hasMore false, so the next onLoadMore shows the
                            // end toast.
                            if (pageIndex == 1) {
                                LogUtils.log("cj", "222222222222");
                                tipsView.setText("亲，你来晚了哟，暂时没有可以抢的标");
                                bidList.clear();
                                adapter.update(bidList);
                                showEmpty();
                            } else {
                                LogUtils.log("cj", "3333333333333");
                            }
                        }
                    } else {
                        if (pageIndex == 1) {
                            tipsView.setText("亲，你来晚了哟，暂时没有可以抢的标");
                            showEmpty();
                            LogUtils.log("cj", "44444444444");
                        }
                    }
                } else {
                    // An empty response body on page 1 shows the retry layer. On a later page it
                    // marks the load as failed and keeps hasMore true, so the same page is
                    // requested again.
                    if (pageIndex == 1) {
                        showReloadLayer();
                    } else if (pageIndex > 1) {
                        ToastUtils.showToast(context, "加载数据失败");
                        loadMoreFailed = true;
                        hasMore = true;
                    }
                }
                // Stops both the header and the footer indicators, whichever of them started the
                // request.
                finishRefresh();
                adapter.update(bidList);
            }
        }, true);
	}

	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Each of the visibility helpers below swallows any exception; this one swaps the reload layer
	 * for the spinner.
	 */
	protected void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	protected void hideLoading() {
		try {
			// Hides the whole overlay, with the spinner and the reload layer inside it, so the
			// list or the tip shows through.
			loadingContainer.setBackgroundColor(Color.WHITE);
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Keeps the overlay visible but replaces the spinner with the tap-to-retry layer.
	 */
	protected void showReloadLayer() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 当点击加载图时，显示Loading图
	 */
	private void showLoadingOnReload() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Hides the list and shows tipsView; the list becomes visible again only when a non-empty page
	 * arrives.
	 */
	private void showEmpty() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// 显示输入验证码Dialag
	private void showVerifyCodeDialog() {
		// After the first call, codeView is reused; the listeners below are set again each time,
		// so they read the current verifyCode and currentBid.
		if (needInflate) {
			codeView = LayoutInflater.from(context).inflate(
					R.layout.verification_code_text, null);
		}
		final EditText verification_code_edit = (EditText) codeView
				.findViewById(R.id.verification_code_edit);
		final TextView verification_code_tv = (TextView) codeView
				.findViewById(R.id.verification_code_tv);
		final TextView verification_code_prompt = (TextView) codeView
				.findViewById(R.id.verification_code_prompt);

		Button verification_code_submit = (Button) codeView
				.findViewById(R.id.verification_code_submit);

		verification_code_tv.setText(verifyCode);
		verification_code_edit.setText("");
		verification_code_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the displayed code asks the server for a fresh one, which reopens the
				// dialog with the new value.
				sendVerifyCode(currentBid.taskid,currentBid.source);
			}
		});
		verification_code_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is uppercased before an exact match, so "ab3k" matches a stored
				// "AB3K", but only if the stored code is itself uppercase.
				String input_verifycode = verification_code_edit.getText()
						.toString().toUpperCase();
				if (StringUtils.isNullOrEmpty(input_verifycode)) {
					verification_code_prompt.setText("请输入验证码");
					verification_code_prompt.setTextColor(Color.RED);
				} else if (!input_verifycode.equals(verifyCode)) {
					verification_code_prompt.setText("您输入的验证码不正确");
					verification_code_prompt.setTextColor(Color.RED);
					verification_code_edit.setText("");
					sendVerifyCode(currentBid.taskid,currentBid.source);
				} else {
					verification_code_prompt.setText("");
					// submitBid sends the verifyCode field, which equals the input in this branch.
					submitBid(currentBid);
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
				}
			}
		});

		codeDialog.setContentView(codeView);
		codeDialog.show();
		needInflate = false;
		// The keyboard is opened after a 300 ms delay, once the dialog is on screen.
		ToastUtils.showSoftInputDelayed(context, verification_code_edit, 300L);
	}

	//获取验证码
	public void sendVerifyCode(String taskid,String soure) {
		// The progress dialog is created on first use and shown again on later calls; submitBid
		// shares the same instance.
		if (loadingDialog == null) {
			loadingDialog = ToastUtils.showProgressDialog(getActivity(), "正在处理，请等待...");
		} else {
			loadingDialog.show();
		}
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("messagename", "SendVerifyCode");
		paris.put("soufunid", app.getUserInfo().soufunid);
		paris.put("taskid", taskid);
		paris.put("soure",soure);
		httpApi.request(paris, new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(context, "网络获取数据失败，请检查网络");
				loadingDialog.dismiss();
				hideLoading();
			}

			@Override
			public void onSuccess(Object t) {
				handleResult((String) t);
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						VerifyCodeInfo bean = JsonParser2.parseObject(t,
								VerifyCodeInfo.class);
						// A non-empty message is taken as the code and opens the dialog; otherwise
						// only the overlay is hidden. In every non-failure path, hideLoading runs
						// again after this block.
						if (!StringUtils.isNullOrEmpty(bean.message)) {
							verifyCode = bean.message;
							showVerifyCodeDialog();
						} else {
							hideLoading();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					hideLoading();
				}
				hideLoading();
				// The progress dialog is dismissed only while the Activity is alive and not
				// finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
				}
			}

		}, true);
	}

	public void submitBid(final Bid mBid) {
		if (loadingDialog == null) {
			loadingDialog = ToastUtils.showProgressDialog(getActivity(), "正在处理，请等待...");
		} else {
			loadingDialog.show();
		}
		HashMap<String, String> paris = new HashMap<String, String>();
		// The claim request sends the task id, the code from the last SendVerifyCode response and
		// the user id.
		paris.put("messagename", "apptask");
		paris.put("taskid", mBid.taskid);
		paris.put("verifycode", verifyCode);
		paris.put("soufunid", app.getUserInfo().soufunid);
		httpApi.request(paris, new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
				hideLoading();
				if (getActivity() != null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(Object t) {
				handleResult((String) t);
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.log("tag", "得到的结果" + t);
					try {
						Result mResult = JsonParser2.parseObject(t,
								Result.class);
						if (mResult != null) {
							try {
								// Success is recognised by a fixed substring in the result text.
								// The bid is then removed from the list, both dialogs close and
								// IWSubActivity opens with the bid under "bidWanted".
								if (mResult.result != null && mResult.result.contains("成功")) {
									bidList.remove(mBid);
									adapter.update(bidList);
									if (getActivity() != null
											&& !getActivity().isFinishing()) {
										loadingDialog.dismiss();
										codeDialog.dismiss();
									}
									Intent intent=new Intent(context,IWSubActivity.class);
									intent.putExtra("bidWanted", mBid);
									startActivity(intent);	
								} else {
									// Any other result text is shown as a toast, with a fixed
									// fallback message when it is empty, and both dialogs close.
									if (!StringUtils.isNullOrEmpty(mResult.result)) {
										ToastUtils.showToast(context,
												mResult.result);
									} else {
										ToastUtils.showToast(context,
												"网络连接超时，请稍后再试！");
									}
									if (getActivity() != null
											&& !getActivity().isFinishing()) {
										loadingDialog.dismiss();
										codeDialog.dismiss();
									}
								}
							} catch (Exception e) {
								// From here on, the error branches dismiss only the progress
								// dialog, so the code dialog stays open for another try.
								e.printStackTrace();
								if (getActivity() != null
										&& !getActivity().isFinishing()) {
									loadingDialog.dismiss();
								}
							}
						} else {
							ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								loadingDialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							loadingDialog.dismiss();
						}
					}
				} else {
					ToastUtils.showToast(context, "网络连接超时，请稍后再试！");
					if (getActivity() != null
							&& !getActivity().isFinishing()) {
						loadingDialog.dismiss();
					}
				}
			}
		}, true);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 without the full-page spinner.
		pageIndex = 1;
		showProgress = false;
		loadBids();
	}

	@Override
	public void onLoadMore() {
		// Example: page 2 loaded with hasMore true and no failure, so the call requests page 3.
		// After a failed page 3, loadMoreFailed is true and page 3 is requested again.
		if (hasMore) {
			if (!loadMoreFailed) {
				pageIndex++;
			}
			loadBids();
		} else {
			listView.stopLoadMore();
			ToastUtils.showToast(context, "已加载完");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Triggers a page-1 reload and swaps the retry layer for the spinner.
		case R.id.clickReloadLayer:
			reload();
			showLoadingOnReload();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Uses the view-holder pattern: a recycled convertView keeps its ViewHolder in its tag, so the
	 * child views are looked up only once per inflated row.
	 */
	public class BidAdapter extends BaseListAdapter2<Bid> {

		public BidAdapter(Context context, List<Bid> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.iwbid_index_item, null);
				holder.applyButton = (Button) convertView
						.findViewById(R.id.bt_iwbid);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_bid_title);
				holder.monthView = (TextView) convertView
						.findViewById(R.id.tv_time_month);
				holder.hourView = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder.usedNumView = (TextView) convertView
						.findViewById(R.id.tv_usednum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Bid mBid = values.get(position);
			if (mBid != null) {
				// One fixed category name gets a title built from the bidder's name and mobile
				// number; any other name is shown as it is.
				if ("其他装修招标".equals(mBid.name.trim())) {
					holder.titleView.setText(mBid.username + " " + mBid.mobile
							+ " 招标");
				} else {
					holder.titleView.setText("" + mBid.name);
				}
				if (!StringUtils.isNullOrEmpty(mBid.time)) {
					// The month label drops the first five characters of the formatDate output,
					// and the hour label takes the second space-separated part of formatDateTime.
					holder.monthView.setText(StringUtils.formatDate(mBid.time)
							.substring(5, StringUtils.formatDate(mBid.time).length()));
					holder.hourView
							.setText(StringUtils.formatDateTime(mBid.time).split(" ")[1]);
				} 
				holder.usedNumView.setText("" + mBid.joinnum);
				// The listener is set again on every bind, so a recycled row always refers to the
				// bid at its current position; currentBid is what the dialog callbacks later read.
				holder.applyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker
								.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-我要应标", "点击",
										"我要应标");
						currentBid = mBid;
						sendVerifyCode(currentBid.taskid,currentBid.source);
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			TextView titleView;
			TextView monthView;
			TextView hourView;
			TextView usedNumView;
			Button applyButton;
		}
	}

}
