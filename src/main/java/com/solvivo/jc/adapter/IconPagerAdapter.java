/*
 * Splits a list of AuthDBInfo entries into pages of eight icons shown in a ViewPager, each page a
 * GridView backed by an IconGridAdapter built from the whole list and the page index. The adapter
 * registers itself as the pager's page listener, so onPageSelected keeps currentPage and the dot
 * indicator in step. onItemClick turns a page and a grid position back into a list index and
 * starts the activity tied to that entry's window ID. The badge methods change the entry's count
 * or red-dot flag and force every live page to redraw.
 */
package com.solvivo.jc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvivo.home.R;
import com.solvivo.jc.activity.AbolishListActivity;
import com.solvivo.jc.activity.ClientSourceExchangeActivity;
import com.solvivo.jc.activity.HomeCloudActivity;
import com.solvivo.jc.activity.ManageCaseIndexActivity;
import com.solvivo.jc.activity.MyAppealListActivity;
import com.solvivo.jc.activity.NowGDActivity;
import com.solvivo.jc.activity.OwnerDiaryListActivity;
import com.solvivo.jc.activity.SendOrderActivity;
import com.solvivo.jc.activity.ShowRankActivity;
import com.solvivo.jc.activity.SignContractActivity;
import com.solvivo.jc.activity.SiteAppointmentActivity;
import com.solvivo.jc.activity.TakeCustomerActivity;
import com.solvivo.jc.activity.WorkerCertificationActivity;
import com.solvivo.jc.activity.ZXBMyCaseActivity;
import com.solvivo.jc.biddingdocuments.ui.BidManagerActivity;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.recommend.ui.CustomerRecommendActivity;
import com.solvivo.jc.recommend.ui.LeadManagementActivity;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.LogUtils;

import java.util.List;

/**
 * Acts as the pager adapter, the page-change listener of the pager passed in, and the item-click
 * listener of every grid it inflates.
 */
public class IconPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Holds only the adapter of the page instantiated most recently, which need not be the visible
	 * page, because the ViewPager also builds neighbouring pages.
	 */
	private IconGridAdapter gridAdapter;
	public GridView gridView;
	/**
	 * Written only by onPageSelected. It starts at 0 to match the first dot that initIndicator
	 * highlights, and onItemClick uses it to offset grid positions into the list.
	 */
	public int currentPage = 0;
	/**
	 * Stays null until initIndicator finds more than one page; selectIndicator null-checks it for
	 * that reason.
	 */
	private ImageView selectedDot;
	private Context context;
	private List<AuthDBInfo> authInfos;

	public IconPagerAdapter(Context context, ViewPager viewPager, List<AuthDBInfo> authInfos,
			LinearLayout indicatorLayout) {
		super();
		this.context = context;
		this.viewPager = viewPager;
		// authInfos must be set before initIndicator runs, because initIndicator calls getCount,
		// which reads the list.
		this.authInfos = authInfos;
		this.indicatorLayout = indicatorLayout;
		viewPager.addOnPageChangeListener(this);
		initIndicator();

	}

	@Override
	public int getCount() {
		// Ceiling division by the page size of eight. For example, 17 entries give 17 / 8 + 1 = 3
		// pages, 16 give exactly 2, and an empty list gives 0. A null list throws.
		return authInfos.size() % 8 == 0 ? authInfos.size() / 8 : authInfos.size() / 8 + 1;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so an identity check
		// is enough.
		return object == view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every live page is rebuilt on notifyDataSetChanged, so each grid redraws its badges.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.fragment_home_icon, container, false);

		// gridView and gridAdapter are overwritten for every page built, so after several pages
		// they refer to the last one only.
		gridView = (GridView) layout.findViewById(R.id.gv);
		// All grids share this listener, so the position it receives is relative to the page, not
		// to the list.
		gridView.setOnItemClickListener(this);
		gridAdapter = new IconGridAdapter(context, authInfos, position);
		gridView.setAdapter(gridAdapter);
		// The pager adapter must attach the page to the container itself; destroyItem removes the
		// same view.
		container.addView(layout);
		return layout;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.currentPage = position;
		selectIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * This cast assumes the container is always the ViewPager that this adapter serves.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 根据ViewPager的页数设置圆点的个数,不超过1页则隐藏指示器
	 * */
	public void initIndicator() {
		// Five entries give one page, so the indicator is hidden. Twelve entries give two dots,
		// with the first one highlighted.
		int size = getCount();
		if (size > 1) {
			// 删除原有的点，必须要有这一步，否则会出现重叠现象
			indicatorLayout.setVisibility(View.VISIBLE);
			indicatorLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				ImageView img = new ImageView(context);
				if (i == 0) {
					img.setImageResource(R.drawable.point_true);
				} else {
					img.setImageResource(R.drawable.point_false);
				}
				// Padding only on the left spaces the dots apart without leaving a gap after the
				// last one.
				img.setPadding(10, 10, 0, 10);
				indicatorLayout.addView(img);
			}
			// The first dot is tracked as selected so that the next selectIndicator call can clear
			// it.
			selectedDot = (ImageView) indicatorLayout.getChildAt(0);
		} else
			indicatorLayout.setVisibility(View.GONE);
	}

	/**
	 * 根据index选择对应指示小圆点
	 * */
	public void selectIndicator(int index) {
		// Clears the old dot, then highlights the new one. getChildAt returns null for an index
		// outside the children, so a hidden indicator with no dots is left alone.
		if (selectedDot != null)
			selectedDot.setImageResource(R.drawable.point_false);
		selectedDot = (ImageView) indicatorLayout.getChildAt(index);
		if (selectedDot != null)
			selectedDot.setImageResource(R.drawable.point_true);
	}

	/**
	 * Changes only the first entry whose window ID matches. With isViewCount the entry takes
	 * badgeCount; otherwise its red-dot flag is set to 1. If no entry matches, nothing changes,
	 * but the pager is still refreshed. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged rebuilds every live page, and the extra gridAdapter refresh reaches
	 * only the last grid built.
	 */
	public void updateWindowBadge(int windowId, boolean isViewCount, int badgeCount) {
		if (authInfos != null && authInfos.size() > 0) {
			for (int i = 0; i < authInfos.size(); i++) {
				if (authInfos.get(i).getWindowID() == windowId) {
					if (isViewCount) {
						authInfos.get(i).setMessageCount(badgeCount);
						break;
					} else {
						authInfos.get(i).setIsRedDone(1);
						break;
					}
				}
			}
		}
		this.notifyDataSetChanged();

		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mirror of updateWindowBadge: sets the count or the red-dot flag of the first matching entry
	 * back to 0, then refreshes in the same way.
	 */
	public void clearWindowBadge(int windowId, boolean isViewCount) {
		if (authInfos != null && authInfos.size() > 0) {
			for (int i = 0; i < authInfos.size(); i++) {
				if (authInfos.get(i).getWindowID() == windowId) {
					if (isViewCount) {
						authInfos.get(i).setMessageCount(0);
						break;
					} else {
						authInfos.get(i).setIsRedDone(0);
						break;
					}
				}
			}
		}
		this.notifyDataSetChanged();

		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Window ID 0 matches no case, so a null list makes the click do nothing.
		int windowId = 0;
		if (authInfos != null) {
			// For example, position 3 on the second page (currentPage 1) maps to list index 8 + 3
			// = 11.
			windowId = authInfos.get(currentPage * 8 + position).getWindowID();
		}
		Intent intent = null;
		// Each case logs a click event under the home-page key and then starts its activity.
		// FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
		// IDs without a case are ignored.
		switch (windowId) {
		//管理案例
		case 102:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "管理案例");
			intent = new Intent(context, ManageCaseIndexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		//潜在客户
		case 104:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "潜客推荐");
			intent = new Intent(context, CustomerRecommendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//应标管理
		case 106:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "应标管理");
			intent = new Intent(context, BidManagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		//工地管理
		case 109:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "工地管理");
			intent = new Intent(context, SiteAppointmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		// 展示刷新
		case 112:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "展示刷新");
			intent = new Intent(context, ShowRankActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		// 抢客户
		case 122:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "抢客户");
			intent = new Intent(context, TakeCustomerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		//实时工地
		case 135:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "实时工地");
			intent = new Intent(context, NowGDActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		//派单管理
		case 137:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "派单管理");
			intent = new Intent(context, SendOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//业主日记
		case 138:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "业主日记");
			intent = new Intent(context, OwnerDiaryListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//工人认证
		case 140:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "工人认证");
			intent = new Intent(context, WorkerCertificationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//客户兑换
		case 141:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "客户兑换");
			intent = new Intent(context, ClientSourceExchangeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//签约审核
		case 142:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "签约审核");
			intent = new Intent(context, SignContractActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//作废审核
		case 143:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "作废审核");
			intent = new Intent(context, AbolishListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//我的申诉
		case 144:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "我的申诉");
			intent = new Intent(context, MyAppealListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		// 潜客管理
		case 145:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "潜客管理");
			intent = new Intent(context, LeadManagementActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//家居天下云
		case 146:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "家居天下云");
			intent = new Intent(context, HomeCloudActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
			//我的案例
		case 147:
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-首页", "点击", "我的案例");
			intent = new Intent(context, ZXBMyCaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;

		}
	}
}
