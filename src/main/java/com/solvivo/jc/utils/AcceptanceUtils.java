package com.solvivo.jc.utils;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单操作项(OrderInfo.Options)里的权限配置: 最少图片数/字数, ExStr 里的验收阶段、派单角色和收款方式。
 */
public class AcceptanceUtils {

	/** ExStr 里的一项: name/value 原样, 派单时 roleName 为显示名, askType 为本地的服务角色 */
	public static class AcceptanceItem {
		public String name;
		public String value;
		public String roleName;
		public int askType;
	}

	/** 收款方式 */
	public static class ChargeItem {
		public String id;
		public String name;
		public int selectedIcon;
		public int unselectedIcon;
	}

	/** {最少图片数, 最少字数}; 没有配置的为 0 */
	public static int[] getMinCounts(OrderInfo.Options options) {
		int[] counts = { 0, 0 };
		if (options != null) {
			counts[0] = positive(options.MinImageCount);
			counts[1] = positive(options.MinTextLength);
		}
		return counts;
	}

	/** ExStr 的每一项(验收阶段等) */
	public static List<AcceptanceItem> getAcceptanceItems(OrderInfo.Options options) {
		List<AcceptanceItem> items = new ArrayList<AcceptanceItem>();
		for (Map.Entry<String, Object> e : exStr(options)) {
			AcceptanceItem item = new AcceptanceItem();
			item.name = e.getKey();
			item.value = String.valueOf(e.getValue());
			item.roleName = item.name;
			items.add(item);
		}
		return items;
	}

	/** 派单角色: ExStr 的值换成本地的服务角色(1家装顾问 2设计师 3项目经理 4工程管家 5宅配顾问) */
	public static List<AcceptanceItem> getAssignItems(OrderInfo.Options options) {
		List<AcceptanceItem> items = getAcceptanceItems(options);
		for (AcceptanceItem item : items) {
			switch (Integer.parseInt(item.value)) {
			case 1:
				item.askType = 1;
				break;
			case 2:
				item.askType = 5;
				break;
			case 3:
				item.askType = 4;
				break;
			case 4:
				item.askType = 3;
				break;
			case 5:
			case 6:
				item.askType = 2;
				break;
			default:
				break;
			}
		}
		return items;
	}

	/** 服务派单角色: 值 1、2 原样, 其余为 0 */
	public static List<AcceptanceItem> getServiceAssignItems(OrderInfo.Options options) {
		List<AcceptanceItem> items = getAcceptanceItems(options);
		for (AcceptanceItem item : items) {
			int v = Integer.parseInt(item.value);
			item.askType = (v == 1 || v == 2) ? v : 0;
		}
		return items;
	}

	/** 派单方式: 0 无; 1 派单; 2 对接团队长(有值为 6 的角色) */
	public static int getAssignType(OrderInfo.Options options) {
		List<AcceptanceItem> items = getAssignItems(options);
		int type = items.isEmpty() ? 0 : 1;
		for (AcceptanceItem item : items) {
			if ("6".equals(item.value)) {
				type = 2;
				break;
			}
		}
		return type;
	}

	/** 可派给的角色 */
	public static List<AcceptanceItem> getAssignTargets(OrderInfo.Options options) {
		return getAssignItems(options);
	}

	/** 收款方式: 0线上 1现金 2Pos刷卡 3易宝Pos */
	public static List<ChargeItem> getChargeItems(OrderInfo.Options options) {
		List<ChargeItem> items = new ArrayList<ChargeItem>();
		for (Map.Entry<String, Object> e : exStr(options)) {
			ChargeItem item = new ChargeItem();
			item.name = e.getKey();
			item.id = String.valueOf(e.getValue());
			switch (Integer.parseInt(item.id)) {
			case 0:
				item.selectedIcon = R.drawable.online_pay;
				item.unselectedIcon = R.drawable.online_pay_gray;
				break;
			case 1:
				item.selectedIcon = R.drawable.cash_pay;
				item.unselectedIcon = R.drawable.cash_pay_gray;
				break;
			case 2:
			case 3:
				item.selectedIcon = R.drawable.pos_icon;
				item.unselectedIcon = R.drawable.pos_icon_gray;
				break;
			default:
				break;
			}
			items.add(item);
		}
		return items;
	}

	private static int positive(String s) {
		if (StringUtils.isNullOrEmpty(s)) {
			return 0;
		}
		int v = Integer.parseInt(s.trim());
		return v > 0 ? v : 0;
	}

	private static Iterable<Map.Entry<String, Object>> exStr(OrderInfo.Options options) {
		if (options == null || StringUtils.isNullOrEmpty(options.ExStr)) {
			return new ArrayList<Map.Entry<String, Object>>();
		}
		return JSON.parseObject(options.ExStr, java.util.LinkedHashMap.class).entrySet();
	}
}
