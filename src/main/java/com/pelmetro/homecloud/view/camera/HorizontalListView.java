/*
 * A horizontally scrolling row that builds every adapter item at once inside an inner
 * LinearLayout, with optional blank spacer views between items and a small ProgressBar that can be
 * added and removed as a footer. Item clicks reach OnListItemClickListener with their index
 * through CustoOnClickListener. Scrolling reports reaching the right end and the end of a drag
 * gesture through separate listeners. Views are not recycled: the adapter is read only when
 * setAdapter is called.
 */
package com.pelmetro.homecloud.view.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.pelmetro.homecloud.R;

public class HorizontalListView extends HorizontalScrollView {
	public String TAG = "HorizontalListView";
	public Context mContext = null;
	public ViewGroup mContainer = null;
	public ListAdapter mAdapter = null;
	
	public OnListItemClickListener mListItemClickListener = null;
	public OnRightReachedListener mOnRightReachedListener = null;
	public OnScrolledListener mOnScrolledListener = null;
	public boolean isScroll = false;
	public int dividerWidth = 0;
	public ProgressBar mProgressBar;
	public int gravity;

	public interface OnListItemClickListener {
		void onClick(View v, int position);
	}
	
	public interface OnRightReachedListener {
		void OnReached();
	}
	
	public interface OnScrolledListener {
		void OnScrolled();
	}
	
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setHorizontalFadingEdgeEnabled(false);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
			// Styleable entries are read by position: index 0 as a pixel size, index 1 through
			// getLayoutDimension with Gravity.TOP as its default.
			this.dividerWidth = a.getDimensionPixelSize(0, 0);
			this.gravity = a.getLayoutDimension(1, Gravity.TOP);
			a.recycle();
		}
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Without attrs gravity is 0, the int field default.
		linearLayout.setGravity(gravity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContainer = linearLayout;
		addView(mContainer);
		// Created here but attached only by addFooterView.
		this.mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		setHorizontalScrollBarEnabled(false);
	}
	
	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.mListItemClickListener = listener;
	}
	
	/** AdapterView-style item clicks (J's material lists): position and id are the item index; parent is null. */
	public void setOnItemClickListener(final android.widget.AdapterView.OnItemClickListener listener) {
		// A null listener clears item click handling.
		setOnListItemClickListener(listener == null ? null : new OnListItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				// There is no AdapterView, so parent is null and the id repeats the position.
				listener.onItemClick(null, v, position, position);
			}
		});
	}

	public void setOnRightReachedListener(OnRightReachedListener listener) {
		this.mOnRightReachedListener = listener;
	}
	
	public void setOnScrolledListener(OnScrolledListener listener) {
		this.mOnScrolledListener = listener;
	}
	
	public void addFooterView() {
		// Each call toggles: the first adds the progress bar at the end of the items, the next
		// removes it.
		if (mProgressBar.getParent() == null)
			mContainer.addView(mProgressBar);
		else {
			removeFooterView();
		}
	}

	public void removeFooterView() {
		if (mProgressBar.getParent() != null)
			mContainer.removeView(mProgressBar);
	}
	
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// mContainer was added in the constructor, so this is non-zero unless the scroll view's
		// own children were removed.
		if (getChildCount() != 0) {
			// A null adapter is stored but the existing item views stay on screen.
			if (adapter == null)
				return;
			// Also removes the footer ProgressBar, which must be added again after a refresh.
			mContainer.removeAllViews();
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, mContainer);
				if (v != null) {
					v.setOnClickListener(new CustoOnClickListener(i));
					this.mContainer.addView(v);
					// Spacers go only between items: three items give item, spacer, item, spacer,
					// item.
					if ((dividerWidth != 0) && (i != adapter.getCount() - 1)) {
						View blankview = new View(mContext);
						mContainer.addView(blankview, new FrameLayout.LayoutParams(dividerWidth, LayoutParams.WRAP_CONTENT));
					}
				}
			}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		//判断是否滑动到最右端
		View view = getChildAt(getChildCount() - 1);
	    int diff = (view.getRight() - (getWidth() + getScrollX()));
	     
        // Zero means the content's right edge lines up with the visible right edge; for example
        // right 1500, width 1000 and scrollX 500 give 0.
        if( diff == 0 )
        {
            if (mOnRightReachedListener != null)
            	mOnRightReachedListener.OnReached();
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move marks the gesture as a drag; the following ACTION_UP fires OnScrolled once. The
		// flag is cleared only in the listener branch, so with no listener set it stays true.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			isScroll = true;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
	        if (isScroll) {
	        	if (mOnScrolledListener != null) {
	        		mOnScrolledListener.OnScrolled();
	        		isScroll = false;
	        	}
	        }
		}
 
		// Always handed to super so normal scrolling still works.
		return super.onTouchEvent(ev);
	}

	public class CustoOnClickListener implements View.OnClickListener {
		/**
		 * Index captured when setAdapter created the view, so clicks report that adapter position.
		 */
		private int mPosition;
		
		public CustoOnClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mListItemClickListener != null)
				mListItemClickListener.onClick(v, mPosition);
			
		}
	}
}
