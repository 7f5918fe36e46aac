/*
 * Builds a screen container that stacks an inflated header bar at the top, the caller's layout
 * resource below it, and a loading overlay (progress bar, tip with image and text, and a
 * click-to-reload area) also below the header. The overlay is added last, so it covers the content
 * while visible. Callers reach the header and overlay views through the public fields. setTitle,
 * setLeft1, setRight1 and setRightDrawable configure the header. loadStart, loadFailure,
 * loadDataEmpty and loadSuccess switch the overlay between its states, and setLoadPage moves the
 * overlay down below a given view once that view has been laid out.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.UtilsLog;

public class BaseLayout extends RelativeLayout {
	public View header_bar;

	/** 左边控件父布局 */
	public View ll_header_left;
	/** 右边控件父布局 */
	public View ll_header_right;

	public TextView tv_header_left;

	public TextView tv_header;

	public TextView tv_header_right;
	public LinearLayout ll_clickreload;
	public View loadpage;
	public View rl_load;
	public View ll_tip;
	public TextView tv_tip;
	public ImageView iv_tip;
	public ProgressBar pb;
	/**
	 * Holds the bottom of the view last measured by setLoadPage.
	 */
	private int height = 0;
	public Drawable img;

	public BaseLayout(Context context, int id) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header_bar = inflater.inflate(R.layout.header, null);
		// The header gets a fixed id so the BELOW rules for the content and the overlay can refer
		// to it.
		header_bar.setId(R.id.header_bar);
		ll_header_left = header_bar.findViewById(R.id.ll_header_left);
		tv_header_left = (TextView) header_bar.findViewById(R.id.tv_header_left);
		ll_header_right = header_bar.findViewById(R.id.ll_header_right);
		tv_header_right = (TextView) header_bar
				.findViewById(R.id.tv_header_right);
		// The left header text defaults to "返回" until setLeft1 changes it.
		tv_header_left.setText("返回");
		tv_header = (TextView) header_bar.findViewById(R.id.tv_header_middle);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(ALIGN_PARENT_TOP);
		addView(header_bar, lp1);
		// id is a layout resource id; it is inflated without a parent so that lp2 decides its size
		// and position.
		View view = inflater.inflate(id, null);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp2.addRule(BELOW, R.id.header_bar);

		addView(view, lp2);
		ll_header_left.setVisibility(View.VISIBLE);
		
		loadpage = inflater.inflate(R.layout.process_page, null);
		this.loadpage.setId(R.id.rl_load);
		ll_tip = loadpage.findViewById(R.id.ll_tip);
		tv_tip = (TextView) loadpage.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) loadpage.findViewById(R.id.iv_tip);
		ll_clickreload = (LinearLayout) loadpage
				.findViewById(R.id.ll_clickreload);
		pb = (ProgressBar) loadpage.findViewById(R.id.pb);
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp3.addRule(BELOW, R.id.header_bar);
		// Added after the content, so it is drawn on top of it in the same area below the header.
		addView(loadpage, lp3);

	}

	/**
	 * 关闭标题栏
	 */
	public void closeTitle() {
		header_bar.setVisibility(View.GONE);
	}

	/**
	 * 调整加载界面
	 * 
	 * @param v
	 */
	public void setLoadPage(final View v) {
		// Waits for the first layout pass of v, then moves the loading page down so its top sits
		// at the bottom of v, measured below the header as v's content is. The listener removes
		// itself so this runs once; if v's bottom is still 0 the page is left where it was.
		v.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						height = v.getBottom();
						v.getViewTreeObserver().removeOnPreDrawListener(this);

						UtilsLog.e("打印",Thread.currentThread().getId()+Thread.currentThread().getName());
						if (height != 0) {
							LayoutParams lp1 = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							lp1.setMargins(0, height, 0, 0);
							lp1.addRule(BELOW, R.id.header_bar);
							loadpage.setLayoutParams(lp1);
						}
						return true;
					}
				});
	}

	/**
	 * 設置标题 
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// Only null hides the title; an empty string leaves it visible with no text.
		if (title != null) {
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(title);
		} else {
			tv_header.setVisibility(View.GONE);
		}
	}

	/**
	 * 設置右邊按钮
	 * 
	 * @param title
	 */
	public void setRight1(String title) {
		// null hides both the right container and its text; any other string shows both.
		if (title != null) {
			ll_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setText(title);
		} else {
			ll_header_right.setVisibility(View.GONE);
			tv_header_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 設置左邊按钮
	 * 
	 * @param title
	 */
	public void setLeft1(String title) {
		if (title != null) {
			ll_header_left.setVisibility(View.VISIBLE);
			tv_header_left.setVisibility(View.VISIBLE);
			tv_header_left.setText(title);

			// The back_small drawable is given bounds at its minimum size because
			// setCompoundDrawables draws a drawable with the bounds it already has.
			img = getResources().getDrawable(R.drawable.back_small);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tv_header_left.setCompoundDrawables(img, null, null, null);
		} else {
			ll_header_left.setVisibility(View.GONE);
			tv_header_left.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the overlay with only the progress bar.
	 */
	public void loadStart() {
		loadpage.setVisibility(View.VISIBLE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the overlay with only the click-to-reload area.
	 */
	public void loadFailure() {
		loadpage.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_tip.setVisibility(View.GONE);
		ll_clickreload.setVisibility(View.VISIBLE);
	}

	public void loadSuccess() {
		// Hides the whole overlay, whichever state it was in.
		loadpage.setVisibility(View.GONE);
	}

	public void loadDataEmpty(String text, int id) {
		loadpage.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		ll_tip.setVisibility(View.VISIBLE);
		// An id of 0 keeps the tip image that was set before; the text is always replaced.
		if (id != 0)
			iv_tip.setBackgroundResource(id);
		tv_tip.setText(text);
		ll_clickreload.setVisibility(View.GONE);
	}

	/**
	 * 右边按钮显示图片
	 */
	public void setRightDrawable(Drawable drawable) {
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right.setVisibility(View.VISIBLE);
		tv_header_right.setText("");
		// Clears the text and places the drawable on the right at its intrinsic size, so no
		// setBounds call is needed here, unlike in setLeft1.
		tv_header_right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

}
