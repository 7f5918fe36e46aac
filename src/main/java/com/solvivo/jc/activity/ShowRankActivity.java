/*
 * Shows a ranked list of entries and the user's remaining refresh count, and lets paying users
 * spend a refresh to push their rank. Each onResume fires two requests, the rank list and the pay
 * state. Both switch to the loading view when they start and to the error view when they fail, and
 * only a successful pay-state response reveals the content. A refresh click calls refreshRank,
 * lowers the local count, marks a refresh as pending and calls onResume again. A response msg of
 * "1" then reloads the pay state, so showContent toasts success, while any other outcome reaches
 * showError, which toasts failure.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.GongZhangPayState;
import com.solvivo.jc.entity.GongzhangRefreshInfo;
import com.solvivo.jc.entity.RankInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.bumptech.glide.Glide;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.home.widget.ShowRankDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 工长展示刷新排名
 */
public class ShowRankActivity extends BaseActivity implements
		OnItemClickListener {
	/**
	 * Last parsed pay-state response, and the source that payType and leftRefreshNum are copied
	 * from.
	 */
	private GongZhangPayState payState;
	private ListView rankListView;
	private RankAdapter rankAdapter;
	private List<RankInfo> rankList;
	/**
	 * Sent as the pagesize of the rank request, though the adapter displays at most 10 of the
	 * returned entries.
	 */
	private int pageSize = 20;// 当前默认查询20个
	private Button spmButton;
	private LinearLayout orderClickLayout;
	private RelativeLayout constructionOrderLayout,showRankLayout;
	private RelativeLayout orderContainer;
	private ProgressBar progressBar;
	private TextView syText,syValueView,countView;
	private GongzhangRefreshInfo refreshInfo;
	/**
	 * Set from the server's leftrefreshnum in loadPayState and lowered locally on each refresh
	 * click before the server answers.
	 */
	private int leftRefreshNum;// 剩余刷新次数
	/**
	 * Stays null until a pay-state response is parsed. A value of "0" or "" sends a click on the
	 * refresh button to the dialog that leads to JionVipActivity instead of refreshing.
	 */
	private String payType = null;
	/**
	 * Built once in initViews and shown again on every click from a user without a pay type.
	 */
	private ShowRankDialog rankDialog ;//展示刷新入会弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.showrank);
		setTitle("展示刷新");
		setLeft1("返回");
		// initViews must run first because bindListeners attaches to the views it finds, and the
		// adapter reads the rankList it creates.
		initViews();
		bindListeners();
		rankAdapter = new RankAdapter(this);
		rankListView.setAdapter(rankAdapter);
		Analytics.EventTracker.trackPage(LogUtils.appName+"-"+LogUtils.module+"-展示刷新");
	}

	// 每次可见时重新加载排名和支付状态
	@Override
	protected void onResume() {

		super.onResume();
		// Both requests call showLoading on start, but only a successful pay-state response calls
		// showContent, so the rank request alone never reveals the list.
		loadRankList();// 排名列表查询
		loadPayState();// 支付状态查询
	}

	private void initViews() {
		rankList = new ArrayList<RankInfo>();
		rankListView = (ListView) findViewById(R.id.elv_showrank);
		spmButton = (Button) findViewById(R.id.btn_showrank_spm);
		syText = (TextView) findViewById(R.id.tv_showrank_sy);
		syValueView = (TextView) findViewById(R.id.showrank_sy);
		countView = (TextView) findViewById(R.id.showrank_c);
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		// The error background is chosen by package name, and any other package keeps the layout's
		// default.
		if ("com.solvivo.jc".equals(getPackageName())) {
			orderClickLayout.setBackgroundResource(R.drawable.loading_error_jcb);
		} else if ("com.solvivo.home".equals(getPackageName())) {
			orderClickLayout.setBackgroundResource(R.drawable.loading_error);
		}
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		showRankLayout = (RelativeLayout) findViewById(R.id.showrank_rl);		
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("exit_dialog", String.valueOf(7));
		rankDialog = new ShowRankDialog(this, R.style.showRankDialog, info);
	}

	private void bindListeners() {

		orderClickLayout.setOnClickListener(this);
		spmButton.setOnClickListener(this);
		rankListView.setOnItemClickListener(this);
		this.baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 以下是展示刷新界面的几个状态切换操作
	 */
	private void showOrderLoading() {
		try {
			rankListView.setVisibility(View.VISIBLE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	// 加载排名列表或支付状态时显示加载中
	protected void showLoading() {
		try {
			showRankLayout.setVisibility(View.GONE);
			rankListView.setVisibility(View.GONE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	// 支付状态请求成功后显示内容
	protected void showContent() {
		try {
			showRankLayout.setVisibility(View.VISIBLE);
			rankListView.setVisibility(View.VISIBLE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderClickLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// The success toast appears only when a refresh click is pending and the refresh
			// response has set refreshSucceeded. The flags are then reset so the toast shows once.
			if (refreshRequested && refreshSucceeded) {
				ToastUtils2.showToast(this, "刷新成功!一分钟后有效!");
				refreshSucceeded = false;
				refreshRequested = false;
			}
		} catch (Exception e) {

		}
	}

	// 请求失败或返回为空时显示错误界面
	protected void showError() {
		try {
			rankListView.setVisibility(View.GONE);
			showRankLayout.setVisibility(View.GONE);
			constructionOrderLayout.setVisibility(View.GONE);
			orderContainer.setVisibility(View.VISIBLE);
			orderClickLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (refreshRequested && !refreshSucceeded) {
				ToastUtils2.showToast(this, "刷新失败! 请稍后重试!");
				refreshSucceeded = false;
				refreshRequested = false;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:// 错误界面点击刷新
			// Retrying from the error view reissues both requests through the same path as
			// returning to the screen.
			onResume();
			break;
		case R.id.btn_showrank_spm:// 点击刷排名按钮
			com.solvivo.jc.utils.Analytics.EventTracker.trackEvent(LogUtils.appName+"-"
					+LogUtils.module+"-"+"展示刷新", "点击", "我要刷排名");
			// Example: paytype "1" with three refreshes left sends the request, shows 2 and
			// reloads, while a negative count matches neither branch and does nothing.
			if (!payType.equals("0") && !payType.equals("")) {
				if(leftRefreshNum>0){
					refreshRank();
					leftRefreshNum--;
					syText.setText("" + leftRefreshNum);
					refreshRequested = true;
					// This reload runs alongside the refresh request, and the pay-state reload
					// that a successful refresh triggers later replaces the locally lowered count
					// with the server's value.
					onResume();
				}else{
					if(leftRefreshNum==0){
						ToastUtils2.showToast(this, "您今日剩余刷新次数已经为零");
					}
				}
			} else {// 试用非入会工长弹出会员提示界面
				// Both listeners are looked up and set again on every show, and each button
				// dismisses the dialog before doing anything else.
				rankDialog.show();
				Button confirmButton = (Button) rankDialog
						.findViewById(R.id.showrank_gz_btn);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rankDialog.dismiss();
					}
				});
				TextView tv_joinHY = (TextView) rankDialog
						.findViewById(R.id.showrank_gz_jhy);
				tv_joinHY.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rankDialog.dismiss();
						// 进入入会界面
						 Intent intent = new Intent(ShowRankActivity.this,JionVipActivity.class);
						 startActivity(intent);
					}
				});
			}
			break;
		}

	}

	// 点击列表详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes rankList directly, and the adapter caps rows at 10, so clicks only
		// reach the first 10 entries.
		String item_id = rankList.get(position).soufunid;
		Intent intent = new Intent(ShowRankActivity.this,
				ShowRank_GZ_Activity.class);
		intent.putExtra("soufunid", item_id);
		startActivity(intent);
		Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.module+"-展示刷新", "点击", "工长详情");
	}

	/**
	 * These two flags pair a refresh click with the next outcome toast. Both are cleared once a
	 * toast is shown. The success flag is set only by a refresh response whose msg is "1".
	 */
	private boolean refreshSucceeded;
	private boolean refreshRequested;

	// 获得列表
	private void loadRankList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetGongZhangList");
		map.put("pagesize", "" + pageSize);
		// The rank list is scoped to the city in the stored user info.
		map.put("city", mApp.getUserInfo2().cityname);
		// 排名
		mHttpApi.request(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleSuccess((String)o);
			}
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				// A null or empty body shows the error view, while a body that parses to null only
				// toasts and leaves the current view unchanged.
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
				if (isEmpty) {
					showError();
				} else {
					try {
						ArrayList<RankInfo> mList = JsonParser2.parseList(t, "list",
								RankInfo.class);
						if (null != mList) {
							// The adapter reads the rankList field on every call, so swapping the
							// reference and notifying is enough to redraw the rows.
							rankList = mList;
							rankAdapter.notifyDataSetChanged();
						} else {
							ToastUtils2.showToast(mContext, "网络连接异常,请稍后重试！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			}

		}, true);
	}

	// 获取展示刷新支付状态
	private void loadPayState() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetGongZhangPayState");
		map.put("soufunid", mApp.getUserInfo2().soufunid);
		mHttpApi.request(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleSuccess((String)o);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			}

			public void handleSuccess(String t) {
				// The failure branch below also runs after a refresh click, where the flags in
				// showError turn it into the failure toast.
				super.onSuccess(t);
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
			
				try {
					// An empty response shows the error view.
					if (!isEmpty) {
						payState = JsonParser2.parse(t, GongZhangPayState.class);
						payType = payState.paytype;
						// Parse failures, such as a non-numeric count or a missing paytype, are
						// caught below. In that case the error view is shown.
						leftRefreshNum = Integer.parseInt(payState.leftrefreshnum);
						// A paytype of "0" blanks the count labels, while other types show the
						// server's remaining count.
						if (payType.equals("0")) {
							syValueView.setText("");
							countView.setText("");
							syText.setText("");
						} else {
							syText.setText(""+leftRefreshNum);
						}
						// This is the only call to showContent, so the content view appears only
						// after a pay-state response parses fully.
						showContent();
					} else {
						showError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showError();
				}
			}

		}, true);
	}

	// 刷新排名
	private void refreshRank() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GongZhangRefresh");
		map.put("soufunid", mApp.getUserInfo2().soufunid);
		mHttpApi.request(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleSuccess((String)o);
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
				if (!isEmpty) {

					try {
						refreshInfo = JsonParser2.parse(t, GongzhangRefreshInfo.class);
						// Only msg "1" counts as success and triggers a pay-state reload to get the
						// server's count. Other values and failures show the error view.
						if (refreshInfo.msg.equals("1")) {
							// The flag is set before the reload, so the showContent call from that
							// reload sees both flags, because refreshRequested was set at click
							// time, and shows the success toast.
							refreshSucceeded = true;
							loadPayState();// 刷新成功 刷新支付状态
						} else {
							showError();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				} else {
					showError();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			}

		}, true);
	}

	class RankAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public RankAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: 20 entries give 10 rows, 7 give 7, and an empty list gives 0.
			int size = 0;
			if (rankList.size() > 0) {
				size = rankList.size() > 10 ? 10 : rankList.size() ;// 最多显示10个
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String url;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.showrank_item, null);
				holder.thumbImage = (ImageView) convertView
						.findViewById(R.id.showrank_item_tx);
				holder.levelImage = (ImageView) convertView
						.findViewById(R.id.showrank_item_xing);
				holder.rankText = (TextView) convertView
						.findViewById(R.id.showrank_item_pm);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.showrank_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first three rows get their own colours, and every other row is reset to black
			// because a recycled view may still hold a top-three colour.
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
			// The displayed rank is one-based, so position 0 shows "1".
			holder.rankText.setText(""+(position + 1));
			if (rankList.get(position) != null && !TextUtils.isEmpty(rankList.get(position).realname)) {
				holder.nameText.setText(rankList.get(position).realname);
			} else {
				holder.nameText.setText("");
			}
			url = rankList.get(position).memberlogo;
			// With a URL, the placeholder is set before ImageLoader2 loads over it. Without one,
			// any pending Glide load is cleared and the drawable removed, so a recycled row cannot
			// show the previous entry's image.
			if (null != url && !"".equals(url)) {
				holder.thumbImage
						.setImageResource(R.drawable.default_pic);// 默认图片
				if (!StringUtils.isNullOrEmpty(url)) {
					ImageLoader2.getInstance().displayImage(mContext, url, holder.thumbImage);
				}
			} else {
				Glide.clear(holder.thumbImage);
				holder.thumbImage.setImageDrawable(null);
			}
			// Unknown values fall back to the 5-level image, and an empty or missing value clears
			// the recycled background.
			if (rankList.get(position) != null && !TextUtils.isEmpty(rankList.get(position).koubei)) {
					String koubei = rankList.get(position).koubei;
					if (koubei.equals("5")) {
						holder.levelImage.setBackgroundResource(R.drawable.qk_5);
					} else if (koubei.equals("4")) {
						holder.levelImage.setBackgroundResource(R.drawable.qk_4);
					} else if (koubei.equals("3")) {
						holder.levelImage.setBackgroundResource(R.drawable.qk_3);
					} else if (koubei.equals("2")) {
						holder.levelImage.setBackgroundResource(R.drawable.qk_2);
					} else if (koubei.equals("1")) {
						holder.levelImage.setBackgroundResource(R.drawable.qk_1);
					}else{
						holder.levelImage.setBackgroundResource(R.drawable.qk_5);
					}
			} else {
				holder.levelImage.setBackgroundResource(0);
			}
			return convertView;
		}
		
		/**
		 * Holds the four row views found at inflation and is stored as the row's tag, so recycled
		 * rows skip findViewById.
		 */
		class ViewHolder {
			ImageView thumbImage, levelImage;
			TextView rankText, nameText;
		}
	}
}
