package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标签栏: 标签取自 ViewPager 适配器的页标题, 点击标签切换页面, 当前页标签下画一条指示线
 */
public class SlidingTopTabWidget extends HorizontalScrollView {

	/** 指示线的颜色 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private TabColorizer colorizer;
	/** 标签平分宽度(默认); false 时按文字宽度排开 */
	private boolean distributeEvenly = true;

	public SlidingTopTabWidget(Context context) {
		this(context, null);
	}

	public SlidingTopTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		this.colorizer = colorizer;
		tabStrip.invalidate();
	}

	/** H's name for the indicator colour source. */
	public interface TabColorProvider {
		int getTabColor(int position);
	}

	public void setTabColorProvider(final TabColorProvider provider) {
		setCustomTabColorizer(new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return provider.getTabColor(position);
			}
		});
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
		setFillViewport(distributeEvenly);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		tabStrip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabStrip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabStrip.invalidate();
				View tab = tabStrip.getChildAt(position);
				if (tab != null) {
					smoothScrollTo(tab.getLeft(), 0);
				}
			}
		});
		tabStrip.invalidate();
	}

	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (viewPager == null || getChildCount() == 0) {
				return;
			}
			int position = viewPager.getCurrentItem();
			View tab = getChildAt(position);
			if (tab == null) {
				return;
			}
			paint.setColor(colorizer == null ? Color.BLUE : colorizer.getIndicatorColor(position));
			int height = (int) (2 * getResources().getDisplayMetrics().density);
			canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), paint);
		}
	}
}
