/*
 * Turns permission entries from the server into menu items. The constructor fills menus with a
 * fixed table that maps each window id to an icon. getAuthorizedPowers keeps only enabled entries
 * whose name is on a built-in allow list, gives each one a window id from MatchEnum by name, then
 * an icon from menus by that id. buildPowers makes items directly from parallel name and id
 * arrays. Both builders read menus, and any exception in the constructor or in getAuthorizedPowers
 * is swallowed, keeping whatever was built so far.
 */
package com.solvivo.jc.utils;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.GetAuthsjsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限算法
 */
public class PowersUtils {

	/**
	 * Maps each window id to a drawable, with every id appearing once. Some ids share a drawable
	 * (110 and 126, 136 and 140), so a lookup by id finds at most one entry.
	 */
	public List<MenuEntry> menus= new ArrayList<PowersUtils.MenuEntry>();
	
	public PowersUtils() {
		AgentApp.getInstance().getUserInfo2();
		try {
			// 权限对应的图标
			menus.add(new MenuEntry(122, R.drawable.icon_qiangkehu));
			menus.add(new MenuEntry(123, R.drawable.icon_intention));
			menus.add(new MenuEntry(124, R.drawable.icon_contract));
			menus.add(new MenuEntry(125, R.drawable.icon_contact));
			menus.add(new MenuEntry(100, R.drawable.icon_ebs_msg));
			menus.add(new MenuEntry(99, R.drawable.icon_4s_msg));
			menus.add(new MenuEntry(127, R.drawable.icon_supervisor));
			menus.add(new MenuEntry(128, R.drawable.icon_qianzai));
			menus.add(new MenuEntry(129, R.drawable.icon_sign));
			menus.add(new MenuEntry(104, R.drawable.icon_qianke));
			menus.add(new MenuEntry(102, R.drawable.icon_manager_case));
			menus.add(new MenuEntry(105, R.drawable.icon_bid));
			menus.add(new MenuEntry(107, R.drawable.icon_iwdot));
			menus.add(new MenuEntry(108, R.drawable.icon_customorder));
			menus.add(new MenuEntry(106, R.drawable.icon_mybid));
			menus.add(new MenuEntry(109, R.drawable.icon_site_appointment));
			menus.add(new MenuEntry(110, R.drawable.icon_shigongdingdan));
			menus.add(new MenuEntry(112, R.drawable.icon_zhanshishuaxin));
			
			menus.add(new MenuEntry(126, R.drawable.icon_shigongdingdan));
			menus.add(new MenuEntry(130, R.drawable.icon_kehupingjia));
			menus.add(new MenuEntry(131, R.drawable.icon_fangchanwenda));
			menus.add(new MenuEntry(132, R.drawable.icon_kehuguanli));
			menus.add(new MenuEntry(135, R.drawable.icon_constructionontime));
			menus.add(new MenuEntry(137, R.drawable.icon_send_orders));
			menus.add(new MenuEntry(138, R.drawable.icon_onwerdiary));
			menus.add(new MenuEntry(140, R.drawable.icon_workerapprove));
			menus.add(new MenuEntry(136, R.drawable.icon_workerapprove));
			menus.add(new MenuEntry(141, R.drawable.icon_customersexchange));
			menus.add(new MenuEntry(142, R.drawable.icon_qianyue));
			menus.add(new MenuEntry(143, R.drawable.icon_zuofei));

			menus.add(new MenuEntry(144, R.drawable.icon_myappeal));
			
			menus.add(new MenuEntry(145, R.drawable.icon_qianke_manage));
			menus.add(new MenuEntry(146, R.drawable.home_cloud));
			menus.add(new MenuEntry(147, R.drawable.my_case_icon));
		} catch (Exception e) {
		}
	}

	// 获取和显示的权限=后台给的权限和固定权限的交集
	public List<AuthDBInfo> getAuthorizedPowers(List<GetAuthsjsonBean.Auths> list) {
		// An entry from the server is kept only if its name is on this list and its status is 1.
		// Every name here is also a MatchEnum constant, so each kept entry gets a window id, and
		// each of those ids has an entry in menus.
		List<String> listAuthNames = new ArrayList<String>();
		// 固定支持的权限名
		listAuthNames.add("grab_list");
		listAuthNames.add("messagebox");
		listAuthNames.add("potentialclient");
		listAuthNames.add("customermanager");
		listAuthNames.add("constructionontime");
		listAuthNames.add("crucialdata");
		listAuthNames.add("asiordermanagement");
		listAuthNames.add("decorationdiary");
		listAuthNames.add("workerapprove");
		listAuthNames.add("customersexchange");
		listAuthNames.add("contractreview");
		listAuthNames.add("abolishreview");
		listAuthNames.add("myappeal");
		listAuthNames.add("pc_recommendation");
		listAuthNames.add("pc_management");
		listAuthNames.add("bid_management");
		listAuthNames.add("case_management");
		listAuthNames.add("construction_management");
		listAuthNames.add("refreshing_display");
		listAuthNames.add("home_cloud");
		listAuthNames.add("my_cases");
		// This list is returned even when an exception stops the loop. For example, a null list
		// throws at list.size(), and the method returns an empty list.
		List<AuthDBInfo> listPowers = new ArrayList<AuthDBInfo>();
		try {
			// 将authsList的name和MatchEnum的值一一对应
			List<MatchEntry> matchList = new ArrayList<PowersUtils.MatchEntry>();
			// Copies each constant's name() and window id into plain entries. name() is the
			// declared identifier, so a server name must match it exactly, case included:
			// grab_list maps to 122.
			for (MatchEnum me : MatchEnum.values()) {
				MatchEntry m = new MatchEntry();
				m.windowId = me.windowId;
				m.name = me.name();
				matchList.add(m);
			}
			// 遍历后台传过来的权限
			for (int i = 0; i < list.size(); i++) {
				GetAuthsjsonBean.Auths auth = list.get(i);
				// Status is compared as text, so only a value whose string form is exactly 1
				// passes.
				if (listAuthNames.contains(auth.name) && "1".equals(String.valueOf(auth.status))) {
					AuthDBInfo authDBInfo = new AuthDBInfo();
					authDBInfo.setStatus(String.valueOf(auth.status));
					authDBInfo.setName(auth.name);
					authDBInfo.setLevel(String.valueOf(auth.level));
					// 权限名描述后台传过来
					authDBInfo.setDescription(auth.description);
					authDBInfo.setSoufunid(AgentApp.getInstance().getUserInfo2().soufunid);

					// Neither this loop nor the menus loop breaks early, but names and window ids
					// are unique, so each finds at most one match.
					for (MatchEntry m : matchList) {
						if (authDBInfo.getName().equals(m.name)) {
							authDBInfo.setWindowID(m.windowId);
						}
					}
					// 然后遍历权限固定的图表
					for (MenuEntry m : menus) {
						// 如果是后台传过来的有的权限，则赋对应图标
						if (authDBInfo.getWindowID() == m.windowId) {
							authDBInfo.setMenuLogo(m.menuLogo);
						}
					}
					listPowers.add(authDBInfo);
				}
			}
		} catch (Exception e) {
		}
		return listPowers;
	}
	
	/**
	 * Name and WindowID are parallel arrays read by the same index, and only description, window
	 * id and icon are set. A WindowID shorter than Name throws ArrayIndexOutOfBoundsException. An
	 * id with no entry in menus leaves the icon unset.
	 */
	public List<AuthDBInfo> buildPowers(String [] Name ,int [] WindowID) {
		List<AuthDBInfo> list = new ArrayList<AuthDBInfo>();
		for (int i = 0; i < Name.length; i++) {
			AuthDBInfo power = new AuthDBInfo();
			power.setDescription(Name[i]);
			power.setWindowID(WindowID[i]);
			for (MenuEntry m : menus) {
				if (WindowID[i] == m.windowId) {					
					power.setMenuLogo(m.menuLogo);
				}
			}
			list.add(power);
		}
		return list;
	}
	
	
	// 对应后台名字与现有权限
	public enum MatchEnum {
		/**
		 * The constant's identifier is the server's permission name, and its number is the window
		 * id that keys menus. The uppercase constants are not on the allow list in
		 * getAuthorizedPowers, so that method never matches them.
		 */
		grab_list(122),
		PURPOSE_LIST(123),
		CONTRACT_LIST(124),
		CONNECTION_LIST(125),
		messagebox(100),
		PROJECT_SUPERVISION(127),
		pc_recommendation(104),
		case_management(102),
		YINGBIAO(105),
		TAG_LIST(107),
		YUYUE_LIST(108),
		bid_management(106),
		construction_management(109),
		SHIGONG_ORDER(110),
		refreshing_display(112),
		potentialclient(128),
		USERSIGN(129),
		MYORDER(126),
		
		CUSTOMERCOMMENTS(130),
		REALESTATEQUESTIONS(131),
		
		customermanager(132),
		constructionontime(135),
		asiordermanagement(137),
		decorationdiary(138),
		workerapprove(140),
		crucialdata(136),

		customersexchange(141),
		contractreview(142),
		abolishreview(143),
		myappeal(144),
		pc_management(145),
		home_cloud(146),
		my_cases(147),
		;
		private int windowId;

		MatchEnum(int value) {
			this.windowId = value;
		}

		public int value() {
			return this.windowId;
		}
	}

	/**
	 * Holds the name and window id copied from one MatchEnum constant, used only for matching
	 * inside getAuthorizedPowers.
	 */
	public static class MatchEntry {
		public int windowId;
		public String name;
	}

	
	
	
	/**
	 * A non-static inner class, so an entry can only be created through a PowersUtils instance, as
	 * the constructor does.
	 */
	public class MenuEntry {
		public int windowId;
		public int menuLogo;
		public MenuEntry(int wid,int logo){
			this.windowId = wid;
			this.menuLogo = logo;
		}
	}
}
