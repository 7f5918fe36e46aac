/*
 * Contract for a window in the app's window system: the fields give each window an int id, and the
 * methods cover title and size, activation, closing, theme, menu, passing a Bundle in, the right
 * button, activity results and size changes. setListener hands a window an IWindowEventListener,
 * whose callbacks take a window id and, on close, a result Bundle.
 */
package com.pelmetro.homecloud.widget;

import android.content.Intent;
import android.os.Bundle;

public interface IWindow
{
	/**
	 * Interface fields are implicitly public static final, so these ids are compile-time constants
	 * that switch statements can use.
	 */
	public int WND_FAVORITE = 1;
	public int WND_MULTIWND = 2;
	public int WND_SETTINGS = 3;
	public int WND_FASTLINK = 4;
	public int WND_SEACHINPUT = 5;
	public int WND_ADDRESSINPUT = 6;
	public int WND_BOOKMARK = 7;
	public int WND_SPLASH = 8;
	public int WND_CAMERA_PREVIEW = 9;
	public int WND_OPTIONMENU = 10;
	public int WND_DOWNLOAD = 11;
	public int WND_SKINMANAGER = 12;
	public int WND_FILE_BROWSER = 13;
	public int WND_FILE_PICKER = 14;

	// 空的窗口id
	public int WND_NULL = -1;

	/**
	 * These ids are not in declaration order and leave a gap (113 to 117 are unused), so check
	 * every value below for a clash before adding one.
	 */
	public int WINDOW_WORKERAPPROVE = 140;//用户审批
	public int WINDOW_ACHIEVEMENTS = 139;
	public int WINDOW_ONWERDIADRY = 138;
	public int WINDOW_MANAGERCASE = 102;
	public int WINDOW_SENDORDERS = 137;
	public int WINDOW_CRUCIALDATA = 136;
	public int MANAGER_CENTER = 101;
	public int WINDOW_CONSTRUCTIONONTIME = 135;
	public int WINDOW_PERCENTER = 134;
	public int WINDOW_CONSTRUMANAGE = 133;
	public int WINDOW_CLIENTMANAGE = 132;
	public int WINDOW_HOUSEANSWER = 131;
	public int WINDOW_CLIENTEVALUATION = 130;
	public int WINDOW_USERSIGN = 129;
	public int WINDOW_POTENTIALCLIENT = 128;
	public int WINDOW_SUPERVISOR = 127;
	public int WINDOW_MYORDER = 126;
	public int WINDOW_CONTACT = 125;
	public int WINDOW_ORDERMANAGER = 124;
	public int WINDOW_CLIENTMANAGER = 123;
	public int WINDOW_GRBCLIENT = 122;
	public int WINDOW_UPDATE = 121;
	public int WINDOW_ABOUT = 120;
	public int WINDOW_MSG_BOX = 119;
	public int WINDOW_OUT = 118;

	public int WINDOW_4SHOMEPAGE = 99;
	public int WINDOW_HOMEPAGE = 100;

	public int WINDOW_CAPTURE = 103;
	public int QIANKE_RECOMMEND = 104;
	public int WINDOW_IWANTBID = 105;
	public int WINDOW_MYBID = 106;
	public int WINDOW_IWANTDOT = 107;
	public int WINDOW_CUSTOMORDER = 108;
	public int WINDOW_SITEORDER = 109;
	public int WINDOW_DOWNODER = 110;
	public int WINDOW_MYMONEY = 111;
	public int WINDOW_SHOWRANK = 112;
	public int WINDOW_ABOLISHREVIEW = 143;//作废审核
	public int WINDOW_CONTRACTREVIEW = 142;//合同审核
	public int WINDOW_CUSTOMERSEXCHANGE = 141;//客户调换
	public int WINDOW_QIANKEMANAGE = 145;//钱客经理
	public int WINDOW_MYAPPEAL = 144;//申诉管理
	//输入上下问参数的键
	public String WND_BUNDLE = "window_bundle";
	
	public String getWndTitle();
	public int getWndWidth();
	public int getWndHeight();
	public void setListener(IWindowEventListener listener);
	
	public void active();
	public void deactive();
	public void onClose();
	public int getWindowId();
	public void switchTheme(int theme);
	public void showMenu();
	public void passData(Bundle data);
	/**
	 * 处理右按钮
	 */
	
	public void handlerRightBtn();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onSizeChanged(int width, int height);
}
