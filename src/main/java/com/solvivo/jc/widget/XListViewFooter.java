/*
 * Renders a list footer that shows a progress bar and hint text for the load-more states, or
 * collapses entirely. XListView drives it through setState, show and hide, and setBottomMargin.
 * initView runs from both constructors and looks up the views that every other method works on.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 下拉刷新的ListView 尾部
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * setState treats any value other than READY, LOADING or ERROR like NORMAL and collapses the
	 * footer.
	 */
	public final static int STATE_NORMAL = 0;// 上拉状态
	public final static int STATE_READY = 1;// 松开加载状态
	public final static int STATE_LOADING = 2;// 正在加载更多数据状态
	public final static int STATE_ERROR = 3;// 加载出错状态

	private Context context;
	private View contentView;
	private View progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * READY and ERROR hide the progress bar with INVISIBLE, which keeps its space. The normal
	 * state makes everything GONE, including the footer itself.
	 */
	public void setState(int state) {
		if (state == STATE_READY) {
			contentView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			hintView.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			hintView.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			contentView.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			hintView.setText("正在加载...");
		} else if (state == STATE_ERROR) {
			contentView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			hintView.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			hintView.setText("加载失败，点击重试");
		} else {
			hintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			setVisibility(View.GONE);
		}
	}

	/**
	 * 设置底部边距
	 * 
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// Negative values are ignored, leaving the margin unchanged.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * showHint and showProgress each show one of the hint or the progress bar and hide the other.
	 */
	public void showHint() {
		hintView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void showProgress() {
		hintView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		// Already collapsed: setting the params again would request a layout from inside onScroll,
		// which runs during layout, and so lay the list out again every frame.
		if (contentView != null && contentView.getLayoutParams().height != 0) {
			LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
			lp.height = 0;
			contentView.setLayoutParams(lp);
		}
	}

	/**
	 * Restores the content to its natural height after hide set it to 0.
	 */
	public void show() {
		if (contentView != null) {
			LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}
	}
	
	private void initView(Context context) {
		this.context = context;
		// Inflating with a null root drops the layout's root parameters, so full width and
		// wrap-content height are set explicitly below.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

}
