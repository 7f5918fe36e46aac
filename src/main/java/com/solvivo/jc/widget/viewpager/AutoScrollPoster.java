package com.solvivo.jc.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.entity.TopPicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图: 每页一张图片, 按间隔自动翻页, 下方一排圆点指示当前页; 点击图片时回调其链接
 */
public class AutoScrollPoster extends ViewPager {

	/** 点击一张广告图, item 为它的链接地址 */
	public interface OnItemViewClickListener {
		void onItemViewClick(View view, Object item);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<TopPicBean.PicList> posters = new ArrayList<TopPicBean.PicList>();
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private boolean infiniteLoop = true;
	private long interval = 3000;
	private boolean scrolling;
	private OnItemViewClickListener itemClickListener;
	private LinearLayout dotLayout;

	private final OnPageChangeListener dotListener = new SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectDot(position);
		}
	};

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!scrolling || getAdapter() == null || getAdapter().getCount() <= 1) {
				return;
			}
			int next = getCurrentItem() + 1;
			if (next >= getAdapter().getCount()) {
				if (!infiniteLoop) {
					return;
				}
				next = 0;
			}
			setCurrentItem(next, true);
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollPoster(Context context) {
		super(context);
	}

	public AutoScrollPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	/** 到最后一张后是否回到第一张 */
	public void setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
	}

	/** 自动翻页的间隔(毫秒) */
	public void setScrollInterval(long interval) {
		this.interval = interval;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 绑定广告图与圆点布局 */
	public void bindPosters(final Context context, AutoScrollPoster poster, List<TopPicBean.PicList> picList,
			LinearLayout dots) {
		posters.clear();
		if (picList != null) {
			posters.addAll(picList);
		}
		dotLayout = dots;
		if (dotLayout != null) {
			dotLayout.removeAllViews();
			for (int i = 0; i < posters.size(); i++) {
				View dot = new View(context);
				int size = (int) (6 * context.getResources().getDisplayMetrics().density);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, 0, size / 2, 0);
				dot.setBackgroundColor(0x88FFFFFF);
				dotLayout.addView(dot, lp);
			}
		}
		poster.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return posters.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final TopPicBean.PicList pic = posters.get(position);
				ImageView image = new ImageView(context);
				image.setScaleType(scaleType);
				if (pic.picurl != null && pic.picurl.length() > 0) {
					ImageLoader2.getInstance().displayImage(context, pic.picurl, image);
				}
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemViewClick(v, pic.requesturl);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		poster.removeOnPageChangeListener(dotListener);
		poster.addOnPageChangeListener(dotListener);
		selectDot(0);
	}

	private void selectDot(int position) {
		if (dotLayout == null) {
			return;
		}
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
		}
	}

	public void startAutoScroll() {
		scrolling = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		scrolling = false;
		handler.removeCallbacks(scrollTask);
	}
}
