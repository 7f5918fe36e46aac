/*
 * Loads and shows an advertising home screen. On each resume, two background requests run in a
 * chain: the first fetches the service menu into mFundetailAl, and the second fetches the ad order
 * list, picks one order into the static currentOrder, fills the status header and builds the paged
 * grid of service entries. A separate request fills yesterday's exposure and click figures. A tip
 * text is fetched on the first tap of either tip icon and cached in TipString. Tapping a grid
 * entry opens a web page or the order form, and two entry codes build their URLs from
 * currentOrder, which is why the grid is only built after the order list has loaded; one progress
 * dialog is opened by the first request and closed by the second.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.SelBCompanyActivity;
import com.pelmetro.homecloud.activity.WriteOrderActivity;
import com.pelmetro.homecloud.entity.ADHomeDataInfo;
import com.pelmetro.homecloud.entity.ADNewOrderListEntity;
import com.pelmetro.homecloud.entity.ActionInfo;
import com.pelmetro.homecloud.entity.ActionInfoListEntity;
import com.pelmetro.homecloud.entity.PlatformEntity;
import com.pelmetro.homecloud.entity.StatisticsFirstEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.GridViewPager;
import com.pelmetro.homecloud.view.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADHomeActivity extends MainActivity implements AdapterView.OnItemClickListener {
	protected SolviVoApplication mApp = SolviVoApplication.getSelf();
	private GridViewPager mBottomPager;
	private LinearLayout mDotsContainer;
	private BottomPagerAdapter mPagerAdapter;
	private TextView mBottomNullTv;
	private TextView mCloudNameTv;
	private TextView mCloudDateTv;
	private ImageView mADImg;
	private ImageView mCloudArrow,iv_tip_1, iv_tip_2;
	private TextView tv_city, tv_rank, tv_rank_change, tv_ad_exp_num, tv_ad_exp_perc, tv_ad_click_num, tv_ad_click_perc,
			tv_detail_num, tv_detail_perc, tv_user_num, tv_user_perc;
	private List<ActionInfo> mFundetailAl = new ArrayList<ActionInfo>(); // 服务列表
	/**
	 * One NoScrollGridView per pager page, rebuilt by setBottomPager and handed to
	 * BottomPagerAdapter; its size also sets how many page dots are drawn.
	 */
	private List<GridView> mGridlistAl;
	private List<StatisticsFirstEntity.OrderInfo> mOrderInfos;
	/**
	 * Opened by GetUserRightTask and closed by GetADListTask or onDestroy; dismissing it while
	 * GetUserRightTask is still running cancels that task.
	 */
	private Dialog mProcessDialog;
	private boolean isSuccess = true;
	private LinearLayout ll_headline, ll_withOutData;
	private Button btn_againUpload;
	private LinearLayout ll_content,ll_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ad_home_layout);
		mApp = SolviVoApplication.getSelf();
		fetchIntent();
		initView();
		registerListener();
		setTitle("广告");
		// currentOrder is static, so it outlives this activity; clearing it here makes
		// GetADListTask choose a fresh order for this screen, while later resumes of the same
		// screen keep the order already chosen.
		currentOrder = null;
	}

	private void fetchIntent() {
		if (mApp.getUserInfo() != null) {
			// getStringExtra returns null when the extra is absent, so a missing extra clears
			// ActionGroupCode on the shared user info; nothing is written when there is no user
			// info.
			mApp.getUserInfo().ActionGroupCode = getIntent().getStringExtra("ActionGroupCode");
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 标题左返回
		case R.id.ll_header_left:
			this.finish();
			break;
		// 标题右切换
		case R.id.ll_header_right:
			intent = new Intent(mContext, SelBCompanyActivity.class);
			startActivity(intent);
			break;
			// Both tip icons behave the same: with no cached TipString a tap runs GetTipTask,
			// which stores the text and shows the dialog, and later taps show the cached text
			// without a request.
			case R.id.iv_tip_1:
				if (!StringUtils.isNullOrEmpty(TipString)) {
					showTipDialog(TipString);
				} else {
					new GetTipTask().execute();
				}

				break;
			case R.id.iv_tip_2:
				if (!StringUtils.isNullOrEmpty(TipString)) {
					showTipDialog(TipString);
				} else {
					new GetTipTask().execute();
				}
				break;
		}

	}

	/**
	 * Called from onResume and from the retry button, and restarts the whole load chain at
	 * GetUserRightTask.
	 */
	private void resumeInit() {
		initData();
	}

	@SuppressLint("WrongViewCast")
	private void initView() {

		ll_headline = (LinearLayout) findViewById(R.id.ll_headline);
		btn_againUpload = (Button) findViewById(R.id.btn_againUpload);
		ll_withOutData = (LinearLayout) findViewById(R.id.ll_withOutData);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		tv_city = (TextView) findViewById(R.id.tv_city);
		mBottomPager = (GridViewPager) findViewById(R.id.eb_bottom_pager);
		mDotsContainer = (LinearLayout) findViewById(R.id.ll_dots_container);
		mBottomNullTv = (TextView) findViewById(R.id.tv_bottom_null);
		mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_name);
		mCloudDateTv = (TextView) findViewById(R.id.tv_cloud_date);
		mCloudArrow = (ImageView) findViewById(R.id.iv_cloud_arrow);
		iv_tip_1 = (ImageView) findViewById(R.id.iv_tip_1);
		iv_tip_2 = (ImageView) findViewById(R.id.iv_tip_2);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_rank_change = (TextView) findViewById(R.id.tv_rank_change);
		tv_ad_click_num = (TextView) findViewById(R.id.tv_ad_click_num);
		tv_ad_click_perc = (TextView) findViewById(R.id.tv_ad_click_perc);
		tv_ad_exp_num = (TextView) findViewById(R.id.tv_ad_exp_num);
		tv_ad_exp_perc = (TextView) findViewById(R.id.tv_ad_exp_perc);
		tv_detail_num = (TextView) findViewById(R.id.tv_detail_num);
		tv_detail_perc = (TextView) findViewById(R.id.tv_detail_perc);
		tv_user_num = (TextView) findViewById(R.id.tv_user_num);
		tv_user_perc = (TextView) findViewById(R.id.tv_user_perc);
		if(mApp.getUserInfo() != null){
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().ProjName)){
				setTitle(mApp.getUserInfo().ProjName);
			}
		}

	}

	private void initData() {
		new GetUserRightTask().execute();

	}

	private void registerListener() {
		btn_againUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resumeInit();
			}
		});
		iv_tip_1.setOnClickListener(this);
		iv_tip_2.setOnClickListener(this);
	}

	/**
	 * Splits the services into pages of at most eight entries, four per row, while up to four
	 * entries share one row with one column each; e.g. 3 entries give one page of 3 columns, 6
	 * give one page of 4 columns over 2 rows, and 19 give ceil(19/8) = 3 pages holding entries
	 * 0–7, 8–15 and 16–18.
	 */
	private void setBottomPager() {
		// A fresh list replaces the previous pages on every call, so a reload rebuilds the pager
		// instead of appending to it.
		mGridlistAl = new ArrayList<GridView>();
		if (mFundetailAl.size() <= 4) {
			NoScrollGridView mGridView = new NoScrollGridView(mContext);
			mGridView.setNumColumns(mFundetailAl.size());
			mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
			mGridView.setSelector(new ColorDrawable(0));
			EB_BottomAdapter mAdapter = new EB_BottomAdapter(mFundetailAl);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridlistAl.add(mGridView);
		} else if (mFundetailAl.size() <= 8) {
			NoScrollGridView mGridView = new NoScrollGridView(mContext);
			mGridView.setNumColumns(4);
			mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
			mGridView.setSelector(new ColorDrawable(0));
			EB_BottomAdapter mAdapter = new EB_BottomAdapter(mFundetailAl);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridlistAl.add(mGridView);
		} else {
			List<ActionInfo> pagerFunctions = null;
			int count = (int) Math.ceil(mFundetailAl.size() * 1.0 / 8);

			for (int i = 0; i < count; i++) {
				NoScrollGridView mGridView = new NoScrollGridView(mContext);
				mGridView.setNumColumns(4);
				mGridView.setBackgroundColor(getResources().getColor(R.color.header_cloud_bg));
				mGridView.setSelector(new ColorDrawable(0));

				// Every page but the last takes a full block of eight and the last takes the
				// remainder, so subList never runs past the list end.
				if (i < count - 1) {
					pagerFunctions = mFundetailAl.subList(i * 8, (i * 8 + 8));
				} else {
					pagerFunctions = mFundetailAl.subList(i * 8, mFundetailAl.size());
				}
				EB_BottomAdapter mAdapter = new EB_BottomAdapter(pagerFunctions);
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(this);
				mGridView.setVerticalScrollBarEnabled(false);
				mGridlistAl.add(mGridView);
			}
		}
		mPagerAdapter = new BottomPagerAdapter(mGridlistAl);
		mBottomPager.setAdapter(mPagerAdapter);
		mBottomPager.setOnPageChangeListener(new BottomPageChangeListener());
		// Starts the dot row on page 0; BottomPageChangeListener redraws it whenever another page
		// is selected.
		initDots(mGridlistAl.size(), 0);
		mBottomPager.setFocusable(true);
		mBottomPager.setFocusableInTouchMode(true);
		mBottomPager.requestFocus();
	}

	/**
	 * 服务列表点击处理
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new Bundle();
		Intent intent = new Intent();
		// 每页的网格只含本页的服务，按所点网格的适配器取项
		ActionInfo mActionInfo = (ActionInfo) parent.getItemAtPosition(position);
		// Dispatches on the entry code: 10520106 opens its link with the customer id as Bid,
		// 10520107 opens WriteOrderActivity without needing a link, 10520104 and 10520105 append
		// NewCode, city and values read from currentOrder, and any other code opens its link
		// unchanged; apart from 10520107, an entry without a link does nothing.
		if ("10520106".equals(mActionInfo.code)) {
			if (!StringUtils.isNullOrEmpty(mActionInfo.mobileQuickLinkUrl)) {
				intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("title", mActionInfo.actionName);
				intent.putExtra("NoTitle", true);
				intent.putExtra("code", mActionInfo.code);
				intent.putExtra("url", mActionInfo.mobileQuickLinkUrl + "?Bid=" + mApp.getUserInfo().customerId);
				startActivity(intent);
			}
		}else if("10520107".equals(mActionInfo.code)){
			intent.putExtra("title",mActionInfo.actionName);
			intent.setClass(mContext, WriteOrderActivity.class);
			startActivity(intent);
		}else if ("10520104".equals(mActionInfo.code)) {
			if (!StringUtils.isNullOrEmpty(mActionInfo.mobileQuickLinkUrl)) {
				intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("title", mActionInfo.actionName);
				intent.putExtra("code", mActionInfo.code);
				intent.putExtra("NoTitle", true);
				// No separator is added before p=wap, so the stored link must already end with
				// one; the yyyy-MM-dd service dates are sent as yyyyMMdd after the dashes are
				// removed.
				intent.putExtra("url", mActionInfo.mobileQuickLinkUrl + "p=wap&newcode=" + mApp.getUserInfo().NewCode
						+ "&startDay=" + currentOrder.getServiceDateStart().replaceAll("-", "") + "&endDay=" + currentOrder.getServiceDateEnd().replaceAll("-", "")
						+ "&city=" + mApp.getUserInfo().BCity + "#/UserAnalysis");
				startActivity(intent);
			}
		} else if ("10520105".equals(mActionInfo.code)) {
			if (!StringUtils.isNullOrEmpty(mActionInfo.mobileQuickLinkUrl)) {
				intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("title", mActionInfo.actionName);
				intent.putExtra("code", mActionInfo.code);
				intent.putExtra("NoTitle", true);
				// Unlike the 10520104 link, this one sends the order id and only the end date of
				// currentOrder.
				intent.putExtra("url", mActionInfo.mobileQuickLinkUrl + "p=wap&newcode=" + mApp.getUserInfo().NewCode
						+ "&orderid=" + currentOrder.getOrderID() + "&endDay=" + currentOrder.getServiceDateEnd().replaceAll("-", "")
						+ "&city=" + mApp.getUserInfo().BCity + "#/adMonitor");
				startActivity(intent);
			}
		} else {
			if (!StringUtils.isNullOrEmpty(mActionInfo.mobileQuickLinkUrl)) {
				intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("title", mActionInfo.actionName);
				intent.putExtra("url", mActionInfo.mobileQuickLinkUrl);
				startActivity(intent);
			}
		}

	}

	/**
	 * Draws one dot per page with the current page's dot highlighted, e.g. dotSize 3 and
	 * currentIndex 1 give plain, selected, plain; a single page hides the row, and removeAllViews
	 * keeps redraws from stacking dots.
	 */
	private void initDots(int dotSize, int currentIndex) {
		if (dotSize > 1 && mDotsContainer != null) {
			mDotsContainer.setVisibility(View.VISIBLE);
			mDotsContainer.removeAllViews();
			// LayoutParams sizes and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(5, 0, 5, 0);

			ImageView imgDot = null;
			for (int i = 0; i < dotSize; i++) {
				imgDot = new ImageView(mContext);
				imgDot.setLayoutParams(params);
				if (i == currentIndex) {
					imgDot.setImageResource(R.drawable.bottom_point_select);
				} else {
					imgDot.setImageResource(R.drawable.bottom_point);
				}
				mDotsContainer.addView(imgDot);
			}
		} else {
			mDotsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 底部pager ViewPager 适配器
	 * 
	 */
	private class BottomPagerAdapter extends PagerAdapter {
		private List<GridView> mGridList;

		public BottomPagerAdapter(List<GridView> gridViewList) {
			mGridList = gridViewList;
		}

		@Override
		public int getCount() {
			return mGridList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The grids are created once in setBottomPager and reused: instantiateItem only
			// attaches the stored view and destroyItem detaches it, which works because each page
			// object is the view itself, as isViewFromObject checks.
			GridView mGridView = mGridList.get(position);
			container.addView(mGridView);
			return mGridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mGridList.get(position));
		}
	}

	private class BottomPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			initDots(mGridlistAl.size(), position);
		}

	}

	/**
	 * Lists one page's entries; mValues can be a subList view of mFundetailAl taken by
	 * setBottomPager.
	 */
	private class EB_BottomAdapter extends BaseAdapter {
		private List<ActionInfo> mValues;

		public EB_BottomAdapter(List<ActionInfo> values) {
			mValues = values;
		}

		@Override
		public int getCount() {
			return mValues.size();
		}

		@Override
		public ActionInfo getItem(int position) {
			return mValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches child lookups in the tag of each inflated item so recycled views
			// skip findViewById; every call resets all visibilities, so only the icon and name
			// show whatever the recycled view showed before.
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_function_item, null);
				holder.rl_function_icon_bg = (RelativeLayout) convertView.findViewById(R.id.rl_function_icon_bg);
				holder.rl_open = (RelativeLayout) convertView.findViewById(R.id.rl_open);
				holder.rl_null = (RelativeLayout) convertView.findViewById(R.id.rl_null);
				holder.iv_function_icon = (ImageView) convertView.findViewById(R.id.iv_function_icon);
				holder.iv_function_point = (ImageView) convertView.findViewById(R.id.iv_function_point);
				holder.iv_open = (ImageView) convertView.findViewById(R.id.iv_open);
				holder.tv_function_count = (TextView) convertView.findViewById(R.id.tv_function_count);
				holder.tv_function_name = (TextView) convertView.findViewById(R.id.tv_function_name);
				holder.tv_open = (TextView) convertView.findViewById(R.id.tv_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActionInfo eb_bottom_function = mValues.get(position);
			holder.rl_open.setVisibility(View.GONE);
			holder.rl_null.setVisibility(View.GONE);
			holder.rl_function_icon_bg.setVisibility(View.VISIBLE);
			holder.tv_function_name.setVisibility(View.VISIBLE);
			holder.tv_function_name.setText(eb_bottom_function.actionName);
			// The icon loads from mobileIconUrl, with R.drawable.ic_setting passed as the default
			// image.
			LoaderImageExpandUtil.displayImage(eb_bottom_function.mobileIconUrl, holder.iv_function_icon,
					R.drawable.ic_setting);
			holder.iv_function_point.setVisibility(View.GONE);
			holder.tv_function_count.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rl_function_icon_bg;
			RelativeLayout rl_open;
			RelativeLayout rl_null;
			ImageView iv_function_icon;
			ImageView iv_function_point;
			ImageView iv_open;
			TextView tv_function_count;
			TextView tv_function_name;
			TextView tv_open;
		}
	}

	private class GetUserRightTask extends AsyncTask<Void, Void, ActionInfoListEntity> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is opened and the panels hidden only when the network is available, no
			// dialog is already showing and the activity is not finishing; otherwise the request
			// still runs, just without a dialog.
			if (Utils.isNetworkAvailable(ADHomeActivity.this)
					&& (mProcessDialog == null || !mProcessDialog.isShowing()) && !isFinishing()) {
				isSuccess = true;
				ll_content.setVisibility(View.GONE);
				ll_withOutData.setVisibility(View.GONE);
				mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
				// A dismissal while this task is running cancels it, and onCancelled then shows
				// the retry view instead of the content.
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GetUserRightTask.this.cancel(true);
					}

				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ll_content.setVisibility(View.GONE);
			ll_withOutData.setVisibility(View.VISIBLE);
		}

		@Override
		protected ActionInfoListEntity doInBackground(Void... params) {
			try {
				ActionInfoListEntity entity;
				HashMap<String, String> ems = new HashMap<String, String>();
				ems.put("identityType", "6");
				ems.put("actionGroupType", "2014");
				entity = HttpApi.HttpGet("KfyMenuNew/GetMenuNew.do", ems, ActionInfoListEntity.class);
				return entity;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ActionInfoListEntity result) {
			super.onPostExecute(result);

			// GetADListTask starts whether the menu request succeeded or not, so the header still
			// loads; on failure or an empty menu, mFundetailAl keeps its previous entries.
			if (!isCancelled()) {
				if (result != null) {
					if (result.data.size() > 0) {
						mFundetailAl.clear();
						for (int i = 0; i < result.data.size(); i++) {
							if (mApp.getUserInfo() != null) {
								// Without a NewCode on the user, entries coded 10520104 are left
								// out, since onItemClick builds that entry's link from NewCode;
								// with no user info at all, every entry is kept.
								if (StringUtils.isNullOrEmpty(mApp.getUserInfo().NewCode)) {
									if (!"10520104".equals(result.data.get(i).code)) {
										mFundetailAl.add(result.data.get(i));
									}
								} else {
									mFundetailAl.add(result.data.get(i));
								}
							} else {
								mFundetailAl.add(result.data.get(i));
							}
						}
					} else {
						isSuccess = false;
						if (!StringUtils.isNullOrEmpty(result.message)) {
							Utils.toast(mContext, result.message);
						}
					}
				} else {
					isSuccess = false;
					Utils.toast(mContext, "网络连接失败,请稍后再试");
				}
				new GetADListTask().execute();
			}
		}

	}

	private class GetADListTask extends AsyncTask<Void, Void, ADNewOrderListEntity> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(ADHomeActivity.this)) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected ADNewOrderListEntity doInBackground(Void... params) {
			try {
				ADNewOrderListEntity entity;
				HashMap<String, String> ems = new HashMap<String, String>();
				if (mApp.getUserInfo() != null) {
					ems.put("bcID", mApp.getUserInfo().customerId);
				}
				ems.put("productID", "55");
				ems.put("bizState", "6");
				// startDate is today in yyyy-MM-dd form, and only page 1 with pageSize 10 is
				// requested, so currentOrder is chosen from whatever that single page returns.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				ems.put("startDate", sdf.format(new Date()));
				ems.put("page", "1");
				ems.put("pageSize", "10");
				entity = HttpApi.HttpGet("/api/display/pagedList", ems, ADNewOrderListEntity.class);
				return entity;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ADNewOrderListEntity result) {
			super.onPostExecute(result);

			if (!isCancelled()) {
				if (result != null) {
					// Only code "1" with a non-empty list shows the content panel; every other
					// outcome shows the retry view, and each branch closes the progress dialog.
					if ("1".equals(result.getCode())) {
						if (result.getData().size() > 0) {
							ll_content.setVisibility(View.VISIBLE);
							// The order is picked only while currentOrder is null, so later
							// reloads in the same activity keep the first choice even if the list
							// has changed.
							if (currentOrder == null) {
								getCurrentOrder(result);
							}
							// 合作中 while today falls in the order's window; otherwise a negative
							// Utils.getDistanceDays on the end date gives 已结束 and any other value
							// gives 未开始.
							if (isOnAD(currentOrder)) {
								mCloudNameTv.setText("合作中");
							} else {
								if(Utils.getDistanceDays(currentOrder.getServiceDateEnd()) < 0){
									mCloudNameTv.setText("已结束");
								}else{
									mCloudNameTv.setText("未开始");
								}
							}
							if(currentOrder != null){
								mCloudDateTv.setText(currentOrder.getServiceDateStart()+"-"+currentOrder.getServiceDateEnd());
							}
							ll_headline.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(ADHomeActivity.this, ADOrderListActivity.class));
								}
							});
							if (mProcessDialog != null && mProcessDialog.isShowing()) {
								mProcessDialog.dismiss();
							}
							// The service grid is built only here, after currentOrder is set, and
							// only when the menu produced entries.
							if (mFundetailAl != null && mFundetailAl.size() > 0) {

								setBottomPager();
							}
						}else{
							ll_withOutData.setVisibility(View.VISIBLE);
							if (mProcessDialog != null && mProcessDialog.isShowing()) {
								mProcessDialog.dismiss();
							}
						}
					} else {
						if (!StringUtils.isNullOrEmpty(result.getMessage())) {
							Utils.toast(mContext, result.getMessage());
						}
						ll_withOutData.setVisibility(View.VISIBLE);
						if (mProcessDialog != null && mProcessDialog.isShowing()) {
							mProcessDialog.dismiss();
						}
					}
				} else {
					// When the request fails the retry view is shown and the dialog is closed.
					Utils.toast(mContext, "网络连接失败,请稍后再试");
					ll_withOutData.setVisibility(View.VISIBLE);
					if (mProcessDialog != null && mProcessDialog.isShowing()) {
						mProcessDialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Belongs to the class, not the instance; set by getCurrentOrder and read by onItemClick and
	 * the status header.
	 */
	public static ADNewOrderListEntity.OrderListBean currentOrder;

	/**
	 * Passes today and a range from the parsed start date to one day past the parsed end date to
	 * Utils.belongCalendar; a null order or a date that fails to parse gives false.
	 */
	public boolean isOnAD(ADNewOrderListEntity.OrderListBean entity) {
		if (entity == null) {
			return false;
		}
		Date today = new Date();

		Date from = Utils.StringToDate(entity.getServiceDateStart());
		Date to = Utils.StringToDate(entity.getServiceDateEnd());
		if (from == null || to == null) {
			return false;
		}

		Calendar c = Calendar.getInstance();
		c.setTime(to);
		c.add(Calendar.DATE, 1);

		Date tomorrow = c.getTime();

		return Utils.belongCalendar(today, from, tomorrow);
	}

	/**
	 * Chooses in three passes: the first order whose window, built as in isOnAD, contains today;
	 * else the first whose Utils.getDistanceDays on the end date is zero or less; else the first
	 * order. E.g. if nothing is running and only the third order has a distance of 0, the third is
	 * chosen. The last pass reads index 0, so the list must be non-empty, which GetADListTask
	 * checks before calling.
	 */
	public void getCurrentOrder(ADNewOrderListEntity result) {
		Date today = new Date();

		for (int i = 0; i < result.getData().size(); i++) {
			Date from = Utils.StringToDate(result.getData().get(i).getServiceDateStart());
			Date to = Utils.StringToDate(result.getData().get(i).getServiceDateEnd());
			// Orders whose dates fail to parse are skipped here but can still be chosen by the
			// later passes.
			if (from == null || to == null) {
				continue;
			}

			Calendar c = Calendar.getInstance();
			c.setTime(to);
			c.add(Calendar.DATE, 1);

			Date tomorrow = c.getTime();

			if (Utils.belongCalendar(today, from, tomorrow)) {
				currentOrder = result.getData().get(i);
				return;
			}
		}

		for (int i = 0; i < result.getData().size(); i++) {
			if (Utils.getDistanceDays(result.getData().get(i).getServiceDateEnd()) <= 0) {
				currentOrder = result.getData().get(i);
				return;
			}
		}

		currentOrder = result.getData().get(0);
	}

	/**
	 * Hold the last statistics response; GetYesterdayDatTask replaces them with whatever it
	 * receives, including null.
	 */
	private ADHomeDataInfo.ObjEntity objEntity;
	private ADHomeDataInfo.ObjEntity.PvEntity pvInfo = new ADHomeDataInfo.ObjEntity.PvEntity();
	private ADHomeDataInfo.ObjEntity.ClicksEntity clicksInfo = new ADHomeDataInfo.ObjEntity.ClicksEntity();

	/**
	 * Shows a change value with an arrow: a leading minus is stripped and gets ad_down, e.g.
	 * "-12%" shows as "12%" with the down arrow, "5%" shows unchanged with ad_up, and null or
	 * empty shows "--" with ad_up.
	 */
	public void getUpDownText(String time, TextView textView) {
		if (!StringUtils.isNullOrEmpty(time) && time.startsWith("-")) {
			String s = time.substring(1);
			textView.setText(s);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ad_down);
			// setBounds is needed because setCompoundDrawables draws with the drawable's own
			// bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}else if (!StringUtils.isNullOrEmpty(time)) {
			textView.setText(time);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ad_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		} else {
		String s = "--";
			textView.setText(s);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ad_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}

	}

	/**
	 * Fetches yesterday's figures for the customer id; a success value of "true" fills the
	 * exposure views from PV and the click views from Clicks, each only when present, any other
	 * value toasts msg, and a null result changes nothing.
	 */
	class GetYesterdayDatTask extends AsyncTask<String, String, ADHomeDataInfo> {

		@Override
		protected ADHomeDataInfo doInBackground(String... params) {

			Map<String, String> maps = new HashMap<String, String>();
			maps.put("Bid", mApp.getUserInfo().customerId);
			try {
				ADHomeDataInfo entity = HttpApi.HttpGet("Api/getApi_YesterdayShowDataByBid.do", maps, ADHomeDataInfo.class);
				return entity;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ADHomeDataInfo result) {
			super.onPostExecute(result);

			if (result != null) {
				if ("true".equals(result.success)) {
					objEntity = result.obj;
					if (objEntity != null) {
						pvInfo = objEntity.PV;
						clicksInfo = objEntity.Clicks;
						if (pvInfo != null) {
							tv_ad_exp_num.setText(pvInfo.data);
							getUpDownText(pvInfo.ratio, tv_ad_exp_perc);
						}
						if (clicksInfo != null) {
							tv_ad_click_num.setText(clicksInfo.data);
							getUpDownText(clicksInfo.ratio, tv_ad_click_perc);
						}
					}
				} else {
					Utils.toast(mContext, result.msg);
				}
			}
		}
	}

	/**
	 * Cached after the first successful GetTipTask; until then it stays null, so each tap sends
	 * the request again.
	 */
	private String TipString;

	private void showTipDialog(String tipString) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(tipString)
				.setPositiveButton("了解啦~", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Requests config type 2; status "1" with a non-empty obj caches and shows the text, another
	 * status toasts msg, and a null result does nothing.
	 */
	class GetTipTask extends AsyncTask<String, String, PlatformEntity> {

		@Override
		protected PlatformEntity doInBackground(String... params) {
			Map<String, String> maps = new HashMap<>();
			maps.put("configType", "2");
			try {
				return HttpApi.HttpGet("KFYAPI/OrderService/getConfig.do", maps, PlatformEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(PlatformEntity entity) {
			super.onPostExecute(entity);
			if (entity != null) {
				if ("1".equals(entity.status)) {
					if (!StringUtils.isNullOrEmpty(entity.obj)) {
						TipString = entity.obj;
						showTipDialog(TipString);
					}
				} else {
					Utils.toast(mContext, entity.msg);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a still-showing progress dialog so it is not left attached to the destroyed
		// activity's window.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeInit();
		// Runs on the thread pool so it does not wait behind the menu and order-list tasks, which
		// execute() queues on the serial default executor.
		new GetYesterdayDatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
