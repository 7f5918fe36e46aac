/*
 * Builds a horizontal bottom tab bar. setup stores the labels, icons and selected index and calls
 * initTabs, which rebuilds one weighted child per label from the tab_item layout, with the icon
 * above the text and a separate indicator image. If both arrays are null, labels and icons come
 * from the bottom_tab_text and bottom_tab_icon resource arrays. Tapping a tab recolours every text
 * through selectTab, which finds each one by the index stored as its tag, and notifies the
 * OnTabSelectedListener when the index changes. setup must run before selectTab,
 * setIndicatorVisible or measuring, because it creates their lists and background.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvivo.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签
 */
public class BottomTab extends LinearLayout {
	private static final String TAG = "BottomTabWidget";

	/**
	 * The index of the current tab. setup sets it, and afterwards the click handler changes it,
	 * but only when a listener is registered.
	 */
	private int selectedIndex = 0;
	private OnTabSelectedListener listener;
	private String[] labels; // 标签标题
	private int[] iconIds; // 标签图标
	private List<ImageView> tabIcons;
	private List<CheckedTextView> tabTexts;

	private List<View> tabViews;

	public BottomTab(Context context) {
		super(context);
	}

	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 *            上下文
	 * @param mLabels
	 *            标签标题
	 * @param mDrawableIds
	 *            标签图标
	 * @param selected
	 *            选中下标
	 */
	public void setup(Context context, String[] mLabels, int[] mDrawableIds, int selected) {
		this.labels = mLabels;
		this.iconIds = mDrawableIds;
		selectedIndex = selected;
		initTabs(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 初始化标签
	 */
	private void initTabs(final Context context) {
		setOrientation(HORIZONTAL); // 水平排列
		setBackgroundResource(R.drawable.tab_shape);
		
		// Clears the children left by an earlier setup, so repeated calls don't stack tabs.
		this.removeAllViews(); // 清空
		LayoutInflater inflater = LayoutInflater.from(context);
		// 设置平分布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Every child has weight 1, so free width in the bar is split equally among the tabs.
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		// 从资源获取
		if (labels == null && iconIds == null) {
			// Resource fallback runs only when both arrays are null. Icons are read by the
			// position of each label, and an entry that is not a resource gives id 0.
			TypedArray icon = context.getResources().obtainTypedArray(R.array.bottom_tab_icon);
			labels = context.getResources().getStringArray(R.array.bottom_tab_text);
			if (labels != null) {
				int length = labels.length;
				iconIds = new int[length];
				for (int i = 0; i < length; i++) {
					iconIds[i] = icon.getResourceId(i, 0);
				}

			}
			// Recycles the TypedArray once the ids are copied out, as the Android API requires.
			icon.recycle();
		}
		final int size = labels.length;

		tabIcons = new ArrayList<ImageView>();
		tabViews = new ArrayList<View>();
		tabTexts = new ArrayList<CheckedTextView>();
		for (int i = 0; i < size; i++) {
			final int index = i;
			View view = inflater.inflate(R.layout.tab_item, null);
			CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.tab_tv_text);
			// Draws the icon above the label as the text view's top compound drawable.
			itemName.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(iconIds[i]), null, null);
			itemName.setText(labels[i]);
			itemName.setTypeface(Typeface.DEFAULT_BOLD);
			ImageView indicateImg = (ImageView) view.findViewById(R.id.tab_iv_icon);
			
			addView(view, params);
			// selectTab compares against this position tag to decide which text to check.
			itemName.setTag(index);
			tabTexts.add(itemName);
			tabIcons.add(indicateImg);
			tabViews.add(view);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repaints before the check below, so tapping the current tab again only
					// repaints. The listener is called only when the tapped index differs from
					// selectedIndex.
					selectTab(context, index);
					if (listener != null && selectedIndex != index) {
						selectedIndex = index;
						listener.onTabSelected(index);
					}
				}
			});
			// Marks the initial selection without calling the listener.
			if (i == selectedIndex) {
				itemName.setChecked(true);
				itemName.setTextColor(getResources().getColor(R.color.tab_text_selected));
			} else {
				itemName.setChecked(false);
				itemName.setTextColor(getResources().getColor(R.color.tab_text));
			}
		}
	}

	public void setIndicatorVisible(Context context, int position, boolean isVisible) {
		int size = tabIcons.size();
		// A position past the last tab is ignored.
		if (size > position) {
			final ImageView indicateImg = tabIcons.get(position);
			indicateImg.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * 选择tab
	 * 
	 * @param index
	 */
	public void selectTab(Context context, int index) {
		final int size = tabTexts.size();
		for (int i = 0; i < size; i++) {
			View view = tabTexts.get(i);
			Integer tag = (Integer) view.getTag();
			// The tag unboxes to an int for this comparison. Each text was tagged with its index
			// in initTabs.
			if (tag == index) {
				((CheckedTextView) view).setChecked(true);
				((CheckedTextView) view).setTextColor(getResources().getColor(R.color.accent));
			} else {
				((CheckedTextView) view).setChecked(false);
				((CheckedTextView) view).setTextColor(getResources().getColor(R.color.primary_text));
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int minWidth = 0;
		int minHeight = 0;
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.EXACTLY) {
			minWidth = widthSpecSize;
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			minHeight = heightSpecSize;
		}

		int w = Math.max(this.getMeasuredWidth(), minWidth);
		// Height is the larger of the tab_shape background's intrinsic height and an EXACTLY
		// height from the parent. Width keeps the measured width unless the parent fixes a larger
		// one. A 56 px background gives 56 under WRAP_CONTENT and 80 under an exact 80.
		int h = Math.max(getBackground().getIntrinsicHeight(), minHeight);
		setMeasuredDimension(w, h);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnTabSelectedListener {
		/**
		 * 选择事件回调
		 */
		public void onTabSelected(int index);
	}
}
