package com.solvivo.jc.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvivo.jc.listener.TabBadgeListener;

/**
 * 底部 tab 的状态: 当前选中的 tab, 以及各 tab 是否有新内容(角标); 选中的 tab 不显示角标, 选中后其新内容算作已看
 */
public class TabStateManager {
	/** tab 下标: 0 首页, 1 订单/客户, 2 天下聊, 3 我 */
	private static final String KEY_NEW = "tab_new_";
	private final SharedPreferences prefs;
	private final TabBadgeListener listener;
	private int selected = 0;

	public TabStateManager(Context context, TabBadgeListener listener) {
		this.prefs = context.getSharedPreferences("tab_state", Context.MODE_PRIVATE);
		this.listener = listener;
	}

	/** 按保存的状态刷新各 tab 的角标 */
	public void refresh() {
		boolean orderOrCustomer = hasNew(1);
		listener.setOrderBadge(orderOrCustomer);
		listener.setCustomerBadge(orderOrCustomer);
		listener.setMessageBadge(hasNew(2));
	}

	/** 选中 tab: 其新内容算作已看, 再刷新角标 */
	public void select(int index) {
		selected = index;
		prefs.edit().putBoolean(KEY_NEW + index, false).commit();
		refresh();
	}

	private boolean hasNew(int index) {
		return index != selected && prefs.getBoolean(KEY_NEW + index, false);
	}
}
