package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 下拉刷新的ListView 头部: 可见高度随下拉改变; 状态 0 下拉刷新, 1 松开刷新, 2 正在刷新
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout container;
	private TextView hintView;
	private View progressBar;
	private int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始时头部高度为 0
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = findViewById(R.id.xlistview_header_progressbar);
		hintView.setText("下拉刷新");
	}

	public void setState(int newState) {
		if (newState == state) {
			return;
		}
		if (newState == STATE_REFRESHING) {
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText("正在加载...");
		} else if (newState == STATE_READY) {
			progressBar.setVisibility(View.INVISIBLE);
			hintView.setText("松开刷新数据");
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			hintView.setText("下拉刷新");
		}
		state = newState;
	}

	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return container.getLayoutParams().height;
	}
}
