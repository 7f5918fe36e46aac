package com.solvivo.jc.manager;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 点了地图上的小区后, 在页面底部(bottomLayout)翻页显示该小区的工单。
 */
public class EstatePagerManager {

	private final RelativeLayout bottomLayout;
	private final ViewPager pager;

	public EstatePagerManager(final Activity activity, RelativeLayout bottomLayout,
			List<SearchEstateOrderMapBean.item> items, MarkerInfo marker) {
		this.bottomLayout = bottomLayout;
		final List<SearchEstateOrderMapBean.item> orders = items == null ? new ArrayList<SearchEstateOrderMapBean.item>()
				: items;
		final String estate = marker == null || marker.title == null ? "" : marker.title;
		pager = new ViewPager(activity);
		pager.setBackgroundColor(Color.WHITE);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return orders.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				SearchEstateOrderMapBean.item order = orders.get(position);
				TextView view = new TextView(activity);
				int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
				view.setPadding(pad, pad, pad, pad);
				view.setText(estate + "\n" + text(order.OrderName) + "  " + text(order.FollowStateName) + "\n"
						+ text(order.GzTrueName) + " " + text(order.JlTrueName) + "  (" + (position + 1) + "/" + orders.size() + ")");
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public void setVisible(boolean showing) {
		show(showing);
	}

	/** 显示或收起底部的工单翻页 */
	public void show(boolean showing) {
		if (showing) {
			if (pager.getParent() == null) {
				int height = (int) (120 * bottomLayout.getResources().getDisplayMetrics().density);
				bottomLayout.addView(pager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
			}
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.removeView(pager);
			bottomLayout.setVisibility(View.GONE);
		}
	}
}
