package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选菜单: 顶部一排标签, 点击标签在内容之上展开对应的筛选视图(再点或点遮罩收起)
 */
public class DropDownMenu extends LinearLayout {
	private final LinearLayout tabBar;
	private final FrameLayout container;
	private final FrameLayout popupLayout;
	private final View maskView;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> popupViews = new ArrayList<View>();
	/** 当前标签(最近点击或 setCurrentTab 设置的), -1 为没有 */
	private int currentTab = -1;
	/** 展开的标签, -1 为收起 */
	private int openTab = -1;
	private boolean tabClickable = true;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabBar = new LinearLayout(context);
		tabBar.setOrientation(HORIZONTAL);
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container = new FrameLayout(context);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskView = new View(context);
		maskView.setBackgroundColor(0x88888888);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		popupLayout = new FrameLayout(context);
	}

	/** 设置标签文字、各标签的筛选视图与内容视图 */
	public void setDropDownMenu(List<String> tabTexts, List<View> views, View contentView) {
		tabBar.removeAllViews();
		tabs.clear();
		popupViews.clear();
		container.removeAllViews();
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextColor(Color.parseColor("#333333"));
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			tab.setPadding(0, pad, 0, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!tabClickable) {
						return;
					}
					if (openTab == index) {
						closeMenu();
					} else {
						openMenu(index);
					}
				}
			});
			tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		popupViews.addAll(views);
		container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		maskView.setVisibility(GONE);
		container.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		popupLayout.removeAllViews();
		for (View v : popupViews) {
			v.setVisibility(GONE);
			popupLayout.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popupLayout.setVisibility(GONE);
		container.addView(popupLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void openMenu(int index) {
		currentTab = index;
		openTab = index;
		for (int i = 0; i < popupViews.size(); i++) {
			popupViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
		}
		popupLayout.setVisibility(VISIBLE);
		maskView.setVisibility(VISIBLE);
	}

	/** 收起展开的筛选视图 */
	public void closeMenu() {
		openTab = -1;
		popupLayout.setVisibility(GONE);
		maskView.setVisibility(GONE);
	}

	/** 设置当前标签的文字 */
	public void setTabText(String text) {
		if (currentTab >= 0 && currentTab < tabs.size()) {
			tabs.get(currentTab).setText(text);
		}
	}

	/** 设置当前标签 */
	public void setCurrentTab(int index) {
		currentTab = index;
	}

	/** 标签是否可点击 */
	public void setTabClickable(boolean clickable) {
		tabClickable = clickable;
		if (!clickable) {
			closeMenu();
		}
	}
}
