package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelmetro.homecloud.entity.ProjectExtraEntity;

import java.util.List;

/**
 * 首页(HomeActivity)底部的最新线索滚动条: 一行一条线索(电话、时间、来源), 轮流向上翻。
 */
public class LineScrollView extends LinearLayout {

	private final ViewFlipper flipper;

	public LineScrollView(Context context) {
		this(context, null);
	}

	public LineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		flipper = new ViewFlipper(context);
		flipper.setFlipInterval(3000);
		addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLines(List<ProjectExtraEntity.LastCluesEntity> lines) {
		flipper.stopFlipping();
		flipper.removeAllViews();
		if (lines == null) {
			return;
		}
		for (ProjectExtraEntity.LastCluesEntity line : lines) {
			TextView tv = new TextView(getContext());
			tv.setSingleLine(true);
			tv.setText(line.CustomerPhone + "  " + line.ClueTime + "  " + line.ClueFrom);
			flipper.addView(tv);
		}
		if (lines.size() > 1) {
			flipper.startFlipping();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		flipper.stopFlipping();
		super.onDetachedFromWindow();
	}
}
