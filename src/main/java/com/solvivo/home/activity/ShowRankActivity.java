/*
 * Shows a ranking of up to ten entries from the server and lets the user spend a remaining refresh
 * count on a rank refresh. Every call to onResume fires two requests, one for the list and one for
 * the pay state. Each request shows the loading view when it starts; a parsed pay-state reply is
 * what switches to the content view, and failures switch to a retry view. The refresh button reads
 * payType and leftRefreshNum, which only the pay-state reply fills in. A refresh sends its own
 * request, lowers the local count and reloads, while refreshRequested and refreshSucceeded carry
 * its outcome to the view-state methods, which show one toast and clear both flags.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.GongZhangPayState;
import com.solvivo.jc.entity.GongzhangRefreshInfo;
import com.solvivo.jc.entity.RankInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.ShowRankDialog;
import com.solvivo.jc.activity.ShowRank_GZ_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/***
 * 
 * 展示刷新
 * 
 */
public class ShowRankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GongZhangPayState payState;
	private ListView listView;
	private ShowRankAdapter adapter;
	private List<RankInfo> rankList;
	private Button refreshButton;
	private TextView remainingTextView, syTextView, cTextView;
	/**
	 * Sent as the page size of the list request; the adapter still shows at most ten of the
	 * returned rows.
	 */
	private int pageSize = 20;
	private ShowRankDialog rankDialog;
	private RelativeLayout constructionOrderLayout;
	private LinearLayout orderClickLayout;
	/**
	 * Stays null until a pay-state reply is parsed; the refresh button compares it with "0" and ""
	 * to pick its branch.
	 */
	private String payType = null;
	/**
	 * Local copy of the remaining refresh count, taken from the pay-state reply and lowered by one
	 * per refresh tap before the server confirms.
	 */
	private int leftRefreshNum;
	private GongzhangRefreshInfo refreshInfo;
	/**
	 * refreshRequested is set by a member's refresh tap, and refreshSucceeded by a refresh reply
	 * with msg "1"; the view-state methods read both and reset them after toasting.
	 */
	private boolean refreshRequested, refreshSucceeded;
	private RelativeLayout rankLayout;
	private RelativeLayout orderContainer;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.showrank);
		setTitle("展示刷新");
		setLeft1("返回");
		initViews();
		setListeners();
		// The adapter reads rankList, so it is created after initViews has made the empty list.
		adapter = new ShowRankAdapter(ShowRankActivity.this);
		listView.setAdapter(adapter);
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// These run on every resume and also when onClick calls onResume for a retry or after a
		// refresh.
		loadRankList();
		loadPayState();
	}

	private void initViews() {
		rankList = new ArrayList<RankInfo>();
		listView = (ListView) findViewById(R.id.elv_showrank);
		refreshButton = (Button) findViewById(R.id.btn_showrank_spm);
		remainingTextView = (TextView) findViewById(R.id.tv_showrank_sy);
		syTextView = (TextView) findViewById(R.id.showrank_sy);
		cTextView = (TextView) findViewById(R.id.showrank_c);
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		rankLayout = (RelativeLayout) findViewById(R.id.showrank_rl);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("exit_dialog", String.valueOf(7));
		rankDialog = new ShowRankDialog(ShowRankActivity.this, R.style.showRankDialog, info);
	}

	private void setListeners() {
		// This activity is passed as the click listener, so taps on both views reach the onClick
		// switch below.
		orderClickLayout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the list together with the spinner container, hiding the retry layout and the order
	 * layout.
	 */
	private void showListState() {
		try {
			listView.setVisibility(View.VISIBLE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loading view: hides the header area and the list, leaving only the container with its
	 * spinner.
	 */
	protected void showLoadingState() {
		try {
			rankLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Content view, reached after a pay-state reply has been parsed.
	 */
	protected void showContentState() {
		try {
			rankLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// The success toast needs both a requested refresh and a successful refresh reply;
			// refreshRank sets refreshSucceeded when the server answers with msg "1".
			if (refreshRequested && refreshSucceeded) {
				ToastUtils.showToast(this, "刷新成功!一分钟后有效!");
				// Clearing both flags keeps later reloads from repeating the toast.
				refreshSucceeded = false;
				refreshRequested = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Error view: shows the retry layout inside the container. Any caller reaching it while a
	 * refresh is requested but unconfirmed shows the failure toast, so a failed list or pay-state
	 * load after a tap also reports the refresh as failed.
	 */
	protected void showErrorState() {
		try {
			listView.setVisibility(View.GONE);
			rankLayout.setVisibility(View.GONE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.VISIBLE);
			orderClickLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (refreshRequested && !refreshSucceeded) {
				ToastUtils.showToast(this, "刷新失败! 请稍后重试!");
				refreshSucceeded = false;
				refreshRequested = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry tap from the error view reruns both loads.
		case R.id.rank_ll_orderclick:
			onResume();
			break;
		case R.id.btn_showrank_spm:
			// Values "0" and "" take the branch tracked as a non-member action and only open the
			// dialog; any other value may spend a refresh.
			if (payType.equals("0") || payType.equals("")) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "我要刷排名，非会员操作");
				rankDialog.show();
				// The dialog's buttons are looked up and given new listeners on each show,
				// replacing the ones set on earlier shows.
				Button confirmButton = (Button) rankDialog.findViewById(R.id.showrank_gz_btn);
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "知道了");
						rankDialog.dismiss();

					}
				});
				TextView tv_joinHY = (TextView) rankDialog.findViewById(R.id.showrank_gz_jhy);
				tv_joinHY.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rankDialog.dismiss();
						Intent intent = new Intent(ShowRankActivity.this, JionVipActivity.class);
						startActivity(intent);
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "加入会员");
					}
				});
			} else {
				// The count drops locally before the server replies, so 3 shows as 2 at once; the
				// pay-state reload after a confirmed refresh then writes the server's value. A
				// negative count matches neither branch, and the tap does nothing.
				if (leftRefreshNum > 0) {
					refreshRank();
					leftRefreshNum -= 1;
					remainingTextView.setText("" + leftRefreshNum);
					// Set before onResume so that the reloads it starts can show the result toast.
					refreshRequested = true;
					// This reload runs alongside the refresh request; if its pay-state reply
					// arrives first, no toast is shown and the flags stay set until the refresh
					// reply's own reload or error view handles them.
					onResume();
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "我要刷排名，会员操作");
				} else if (leftRefreshNum == 0) {
					ToastUtils.showToast(ShowRankActivity.this, "您今日剩余刷新次数已经为零");
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "我要刷排名，会员操作");
				}
			}
			break;

		default:
			break;
		}
	}

	class ShowRankAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ShowRankAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Shows at most the first ten entries: 25 entries give 10, 4 give 4, and an empty list
			// gives 0.
			int count = 10;
			if (rankList.size() > 0) {
				if (rankList.size() > 10) {
					count = 10;
				} else {
					count = rankList.size();
				}
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Positions index rankList directly; the list has no header rows, so a position maps
			// to the same entry here and in onItemClick.
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.showrank_item, null);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.showrank_item_tx);
				holder.starImage = (ImageView) convertView.findViewById(R.id.showrank_item_xing);
				holder.rankText = (TextView) convertView.findViewById(R.id.showrank_item_pm);
				holder.nameText = (TextView) convertView.findViewById(R.id.showrank_item_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The first three rows each get their own text color, and every other row is reset to
			// black, because row views are recycled.
			if (position == 0) {
				holder.rankText.setTextColor(Color.parseColor("#f2c800"));
				holder.nameText.setTextColor(Color.parseColor("#f2c800"));
			} else if (position == 1) {
				holder.rankText.setTextColor(Color.parseColor("#ffb231"));
				holder.nameText.setTextColor(Color.parseColor("#ffb231"));
			} else if (position == 2) {
				holder.rankText.setTextColor(Color.parseColor("#f7700f"));
				holder.nameText.setTextColor(Color.parseColor("#f7700f"));
			} else {
				holder.rankText.setTextColor(Color.parseColor("#000000"));
				holder.nameText.setTextColor(Color.parseColor("#000000"));
			}
			// Rank text is the 1-based position, so position 0 shows 1.
			holder.rankText.setText("" + (position + 1));
			if (rankList.get(position) != null && !TextUtils.isEmpty(rankList.get(position).realname)) {
				holder.nameText.setText(rankList.get(position).realname);
			} else {
				holder.nameText.setText("");
			}
			String url = rankList.get(position).memberlogo;
			// The URL is kept in the view's tag before any load starts.
			holder.avatarImage.setTag(url);
			if (url != null && !"".equals(url)) {
				holder.avatarImage.setImageResource(R.drawable.image_loding);// placeholder while loading
				if (!StringUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, holder.avatarImage);
				}
			} else {
				// A null or empty URL cancels any pending load for this recycled view and clears
				// its image, so the previous row's avatar does not remain.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
				holder.avatarImage.setImageDrawable(null);
			}
			// An empty or missing koubei clears the star background of a recycled row.
			if (rankList.get(position) != null && !TextUtils.isEmpty(rankList.get(position).koubei)) {
				String koubei = rankList.get(position).koubei;
				// Values "1" to "5" pick the matching qk drawable; any other non-empty value falls
				// back to qk_5.
				if (koubei.equals("5")) {
					holder.starImage.setBackgroundResource(R.drawable.qk_5);
				} else if (koubei.equals("4")) {
					holder.starImage.setBackgroundResource(R.drawable.qk_4);
				} else if (koubei.equals("3")) {
					holder.starImage.setBackgroundResource(R.drawable.qk_3);
				} else if (koubei.equals("2")) {
					holder.starImage.setBackgroundResource(R.drawable.qk_2);
				} else if (koubei.equals("1")) {
					holder.starImage.setBackgroundResource(R.drawable.qk_1);
				} else {
					holder.starImage.setBackgroundResource(R.drawable.qk_5);
				}
			} else {
				holder.starImage.setBackgroundResource(0);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView avatarImage;
			ImageView starImage;
			TextView rankText;
			TextView nameText;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Passes the id field of the tapped entry to the detail screen.
		final String item_id = rankList.get(position).soufunid;
		Intent intent = new Intent(this, ShowRank_GZ_Activity.class);
		intent.putExtra("soufunid", item_id);
		startActivity(intent);
		Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-展示刷新", "点击", "工长详情");
	}

	private void loadRankList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetGongZhangList");
		map.put("pagesize", "" + pageSize);
		// The list is requested for the city name in the stored user info.
		map.put("city", app.getUserInfo().cityname);
		netHelper.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingState();
			}

			// A non-null parsed list replaces rankList and redraws the rows. A null list only
			// shows a toast, and a parse exception is only logged; both keep the old rows and
			// leave the view state to the pay-state request. An empty reply shows the error view.
			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					try {
						ArrayList<RankInfo> mList = JsonParser2.parseList(t, "list", RankInfo.class);
						if (mList != null) {
							rankList = mList;
							adapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(mContext, "网络连接异常,请稍后重试！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorState();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showErrorState();
			}

		}, true);
	}

	/**
	 * Fetches the pay type and remaining refresh count for the current user; its parsed reply is
	 * the only path to the content view.
	 */
	private void loadPayState() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetGongZhangPayState");
		map.put("soufunid", app.getUserInfo().soufunid);
		netHelper.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingState();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showErrorState();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				boolean isEmpty = StringUtils.isEmpty(t);
				try {
					if (!isEmpty) {
						payState = JsonParser2.parseObject(t, GongZhangPayState.class);
						payType = payState.paytype;
						// The remaining count comes back as a string; a non-numeric value throws
						// and is caught below, which shows the error state.
						leftRefreshNum = Integer.parseInt(payState.leftrefreshnum);
						// Pay type "0" blanks the count and its two label views; any other type
						// shows the number.
						if (!payType.equals("0")) {
							remainingTextView.setText("" + leftRefreshNum);
						} else {
							syTextView.setText("");
							cTextView.setText("");
							remainingTextView.setText("");
						}
						showContentState();
					} else {
						showErrorState();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showErrorState();
				}
			}
		}, true);
	}

	/**
	 * Sends one refresh request for the current user. Its result reaches the screen only through
	 * refreshSucceeded and the view-state methods, and only msg "1" counts as success.
	 */
	private void refreshRank() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GongZhangRefresh");
		map.put("soufunid", app.getUserInfo().soufunid);
		netHelper.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					try {
						refreshInfo = JsonParser2.parseObject(t, GongzhangRefreshInfo.class);
						// Only a msg of "1" triggers a pay state reload, which brings the server's
						// remaining count back into view. Other values and failures show the error
						// view.
						if (refreshInfo.msg.equals("1")) {
							refreshSucceeded = true;
							loadPayState();
						} else {
							showErrorState();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showErrorState();
					}
				} else {
					showErrorState();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure here shows the error view, which shows the failure toast
				// because onClick set refreshRequested right after starting this request.
				showErrorState();
			}
		}, true);
	}
}
