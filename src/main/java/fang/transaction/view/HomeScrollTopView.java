/*
 * Shows a list of guide items as a horizontal row of children and, when there are at least two,
 * scrolls sideways by one child width in a loop. setData builds the children and posts a first
 * scroll after 5000 ms. After that, each handler message queues the next message DURING_TIME
 * later, starts a scroll, and rotates the list so the first item moves to the end before every
 * child is rebound. computeScroll applies the Scroller position frame by frame. cancelAuto drops
 * every pending message and runnable.
 */
package fang.transaction.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.solvivo.home.R;

import fang.transaction.entity.HomeBuyHouseGuide;

import java.util.List;

/**
 * 类说明：首页多个置顶滚动view
 * 
 */
public class HomeScrollTopView extends LinearLayout {

	/** 数据 */
	private List<HomeBuyHouseGuide> homeBuyHouseGuideList;

	/** 滚动相关 */
	private Scroller mScroller;
	/**
	 * Serves as both the length of each scroll and the delay between handler messages, so a new
	 * scroll starts just as the previous one ends.
	 */
	private final int DURING_TIME = 4000; // 滚动时间

	/** 总共有多少个 */
	private int size = 0;
	/** 屏幕宽 */
	private int width;
	/** 监听 */
	private OnAdapterClickListener<HomeBuyHouseGuide> click;

	/**
	 * Removing message 0 before sending it again keeps only one tick pending. resetView runs as
	 * the new scroll jumps back to x 0, so the item just scrolled into view is rebound to the
	 * first child and the strip seems to move on.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, DURING_TIME);
			smoothScrollBy(width - Utils.dip2px(36), 0);
			resetView();
		}
	};

	public HomeScrollTopView(Context context) {
		super(context);
		init(context);
	}

	public HomeScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(getContext());
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display width is read once. Each child, and each scroll step, is this width minus 36dp.
		width = manager.getDefaultDisplay().getWidth();
	}

	/**
	 * 设定数据
	 * 
	 * @param homeBuyHouseGuideList
	 */
	public void setData(List<HomeBuyHouseGuide> homeBuyHouseGuideList) {
		this.homeBuyHouseGuideList = homeBuyHouseGuideList;
		// Runs even for a null list, which stops any earlier cycle but leaves the current children
		// in place.
		cancelAuto();

		if (homeBuyHouseGuideList != null) {
			removeAllViews();

			// 设定数据 加入到view中
			size = homeBuyHouseGuideList.size();
			// 加入数据
			for (int i = 0; i < size; i++) {
				addContentView(i);
			}

			// 启用滚动
			if (homeBuyHouseGuideList.size() > 1) {
				// The height is set only when scrolling is enabled. getLayoutParams() must already
				// be non-null here.
				getLayoutParams().height = Utils.dip2px(40);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						cancelAuto();
						mHandler.sendEmptyMessageDelayed(0, DURING_TIME);
						smoothScrollBy(width - Utils.dip2px(36), 0);
					}
				}, 5000L);
			}
		}
	}

	/**
	 * 设定监听
	 * 
	 * @param click
	 */
	public void setClickListener(
			OnAdapterClickListener<HomeBuyHouseGuide> click) {
		this.click = click;
	}

	/**
	 * 重置
	 */
	private void resetView() {
		// The stored reference is the caller's own list, so this rotation changes that list in
		// place.
		HomeBuyHouseGuide homeBuyHouseGuide = homeBuyHouseGuideList.get(0); // 获取第一个元素
		homeBuyHouseGuideList.remove(0); // 干掉第一个元素
		homeBuyHouseGuideList.add(homeBuyHouseGuide); // 加到第最后一个
		// 更新数据到view中
		for (int i = 0; i < size; i++) {
			addContentView(i);
		}
	}

	/**
	 * 将自动滚动取消
	 */
	public void cancelAuto() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/** 加入布局 */
	private void addContentView(int position) {
		ViewHolder mHolder;
		// A new child is inflated only when position is past the existing children; otherwise its
		// ViewHolder is reused, so rebinding after a rotation creates no views.
		if (position >= getChildCount()) {
			mHolder = new ViewHolder();
			View v = View.inflate(getContext(),
					R.layout.home_scrolltopview, null);
			mHolder.biaoqianTv = (TextView) v.findViewById(R.id.tv_biaoqian);
			mHolder.nameTv = (TextView) v.findViewById(R.id.tv);
			v.setTag(mHolder);
			addView(v, width - Utils.dip2px(36), Utils.dip2px(40));
		} else {
			mHolder = (ViewHolder) getChildAt(position).getTag();
		}
		
		final HomeBuyHouseGuide homeBuyHouseGuide = homeBuyHouseGuideList.get(position);
		if (!StringUtils.isNullOrEmpty(homeBuyHouseGuide.tagname)) {
			mHolder.biaoqianTv.setText(homeBuyHouseGuide.tagname);
			mHolder.biaoqianTv.setVisibility(View.VISIBLE);
		} else {
			mHolder.biaoqianTv.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(homeBuyHouseGuide.title)) {
			mHolder.nameTv.setText("• "+homeBuyHouseGuide.title);
			mHolder.nameTv.setVisibility(View.VISIBLE);
		} else {
			mHolder.nameTv.setVisibility(View.GONE);
		}
		// The click reports the item captured at bind time, with a null view, so after a rotation
		// each child reports the item now shown in it.
		mHolder.nameTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (click != null) {
					click.onAdapterClick(null, homeBuyHouseGuide);
				}
			}
		});
	}

	private class ViewHolder {

		TextView nameTv;
		TextView biaoqianTv;
	}

	/**
	 * view内自动滚动
	 * 
	 * 
	 */
	public void smoothScrollBy(int dx, int dy) {
		// Every scroll starts at x 0 and the current final y, so it always covers 0 to dx,
		// wherever the previous one ended.
		mScroller.startScroll(0, mScroller.getFinalY(), dx, dy, DURING_TIME);
		invalidate();// 这句话会重新走View的绘制流程
	}

	@Override
	public void computeScroll() {
		// 先判断scroller是否完成了自己的滚动过程
		if (mScroller.computeScrollOffset()) {
			// 直到调用startScroll().这个函数会返回true
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// 你调用了startScroll()并且执行了invalidate()之后，接下来会再次调用computeScroll()这个函数
			postInvalidate();// 会回调该方法
		}
		super.computeScroll();
	}

	/** 监听 */
	public interface OnAdapterClickListener<T> {

		/**
		 * 监听Item
		 * 
		 * @param view
		 * @param t
		 */
		public void onAdapterClick(View view, T t);
	}
}
