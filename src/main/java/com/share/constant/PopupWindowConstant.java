/*
 * Integer and boolean constants for share targets, a cancel button, panel row counts and four
 * layout types. The layout types combine a row count of 4 or 3 with showing either every share
 * button or only the installed share apps.
 */
package com.share.constant;

/**
 * Target codes run from 100 to 106 and the cancel code is 110, so none of them collides with the
 * layout type values 1 to 4.
 */
public class PopupWindowConstant {
/**
 * 新浪微博
 */
public final static int SHARE_SINA=100;
/**
 * 微信好友
 */
public final static int SHARE_WXHY=101;
/**
 * 微信朋友圈
 */
public final static int SHARE_WXPYQ=102;
/**
 * 复制连接
 */
public final static int SHARE_COPYLINK=103;
/**
 * 短信
 */
public final static int SHARE_SMS=104;
/**
 * QQ空间
 */
public final static int SHARE_QZONE=105;
/**
 * QQ
 */
public final static int SHARE_QQ=106;
/**
 * 取消
 */
public final static int BUTTON_CANCLE = 110;

/**
 * 分享行数：4
 */
public final static int ROW_COUNT4=4;
/**
 * 分享行数：3
 */
public final static int ROW_COUNT3=3;

/**
 * 显示所有分享按钮
 */
public final static boolean SHOW_ALL=true;
/**
 * 仅显示已安装的分享程序
 */
public final static boolean SHOW_INSTALL=false;

/**
 * 4行默认格式
 */
public final static int TYPE4_DEFAULT=1;

/**
 * 3行默认格式
 */
public final static int TYPE3_DEFAULT=3;

/**
 * 4行已安装格式
 */
public final static int TYPE4_INSTALLED=2;

/**
 * 3行已安装格式
 */
public final static int TYPE3_INSTALLED=4;
}
