/*
 * Defines the contract every page window implements, plus the integer ids that identify windows.
 * WindowManager drives a window through these methods: when switching, the previously active
 * window gets deactive, and the new one gets onSizeChanged, setListener, passData and then active.
 * onClose runs when closeWindow removes a window or close shuts everything down. The ids also
 * serve as keys in WindowContainer, and closeWindow acts only on ids at or above WINDOW_HOMEPAGE.
 */
package com.solvivo.home.widget.window;

import android.content.Intent;
import android.os.Bundle;

public interface IWindow {

	public String WND_BUNDLE = "window_bundle";
	/**
	 * Same value as the default id a PageWindow starts with, before a subclass assigns its own.
	 */
	public int WND_NULL = -1;
	public int WND_FAVORITE = 0x1;
	public int WND_MULTIWND = 0x2;
	public int WND_SETTINGS = 0x3;
	public int WND_FASTLINK = 0x4;
	public int WND_SEACHINPUT = 0x5;
	public int WND_ADDRESSINPUT = 0x6;
	public int WND_BOOKMARK = 0x7;
	public int WND_SPLASH = 0x8;
	public int WND_CAMERA_PREVIEW = 0x9;
	public int WND_OPTIONMENU = 0xa;
	public int WND_DOWNLOAD = 0xb;
	public int WND_SKINMANAGER = 0xc;
	public int WND_FILE_BROWSER = 0xd;
	public int WND_FILE_PICKER = 0xe;
	public int WINDOW_4SHOMEPAGE = 99;
	/**
	 * Treated as the root window: back and isBack stop here, and close shuts it down last.
	 */
	public int WINDOW_HOMEPAGE = 100;
	public int MANAGER_CENTER = 101;
	public int WINDOW_MANAGERCASE = 102;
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
	public int WINDOW_MSG_BOX = 119;
	public int WINDOW_OUT = 118;
	public int WINDOW_ABOUT = 120;
	public int WINDOW_UPDATE = 121;
	public int WINDOW_GRBCLIENT = 122;
	public int WINDOW_CLIENTMANAGER = 123;
	public int WINDOW_ORDERMANAGER = 124;
	public int WINDOW_CONTACT = 125;
	public int WINDOW_MYORDER = 126;
	public int WINDOW_SUPERVISOR = 127;
	public int	WINDOW_POTENTIALCLIENT = 128;
	public int WINDOW_USERSIGN = 129;
	public int WINDOW_CLIENTEVALUATION = 130;
	public int WINDOW_HOUSEANSWER = 131;
	public int WINDOW_CLIENTMANAGE = 132;
	public int WINDOW_CONSTRUMANAGE = 133;
	public int WINDOW_PERCENTER = 134;

	/**
	 * Returns the key under which WindowContainer stores and orders this window.
	 */
	abstract int getWindowId_2();

	abstract String getWndTitle();

	abstract int getWndHeight();

	abstract int getWndWidth();

	abstract void handlerRightBtn();

	abstract void showMenu();

	abstract void active();

	abstract void deactive();

	abstract void onSizeChanged(int width, int height);

	abstract void onClose();

	abstract void setListener(IWindowEventListener event);

	abstract void passData(Bundle bundle);

	abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	abstract void switchTheme(int themeID);
}
