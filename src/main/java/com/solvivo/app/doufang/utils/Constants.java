/*
 * Holds app-wide values: limits for picking and recording, request codes, mode numbers, storage
 * paths and the tint colors that BuiltinFxProvider pairs with each effect. Several fields are
 * plain mutable statics used as shared state, such as IMEI, which HttpUtils.getDeviceImei fills on
 * first use.
 */
package com.solvivo.app.doufang.utils;

import android.graphics.Color;
import android.os.Environment;

public class Constants {

	/**
	 * Stays empty until HttpUtils.getDeviceImei stores a device id or a UUID-based substitute;
	 * that method treats empty as not yet known.
	 */
	public static String IMEI = "";// 手机识别码
	public static boolean STARTACTIVITY = true;// 是否第一次启动
	public static String LICFILENAME = "fangapp";
	
	public static String JIAJUYUNAPP = "jiajuyunapp";
	public static String KAIFAYUNAPP = "kaifayunapp";
	public static String JINGJIYUNAPP = "jingjiyunapp";
	/**
	 * The server base comes from the system property solvivo.server, with a fixed fallback; city
	 * and type are fixed in the query string, and the city is already percent-encoded.
	 */
	public static String MUSICHTTPURL = System.getProperty("solvivo.server", "http://203.0.113.11:9082") + "/http/sfservice.jsp?city=%E5%8C%97%E4%BA%AC&type=music&messagename=esf_getsdkmaterial&wirelesscode=true";
	
	/**
	 * Both paths are relative; MediaFileUtils puts SD_PATH in front and appends camera_cache for
	 * its files.
	 */
	public static final String CACHE_DIR_PATH = "/solvivo/res/cache";
	public static final String ROOT_DIR_PATH = "/solvivo/res";

	public static int LOADED_PIC_NUM = 0;
	
	public static int MAX_PIC_NUMBER = 9;
	public static int MAX_VIDEO_NUMBER = 1;
	
	public static int MAX_CAPTURE_TIME = 30; // 最大的可录制视频时长，单位：秒
	public static int MIN_CAPTURE_TIME = 3; // 允许的最小录制时长，单位：秒
	
	public final static float TIMEBASE = 1000000;
	
	/**
	 * Read once when the class loads, so later storage changes are not seen.
	 */
	public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	//录制界面视频尺寸
	public final static int TIMELINE_WIDTH = 720;
	public final static int TIMELINE_HEIGHT = 1280;

	public final static int TIMEMODE_NONE = 0;
	public final static int TIMEMODE_REVERSE = 1;
	public final static int TIMEMODE_REPEAT = 2;
	public final static int TIMEMODE_SLOW = 3;

	public final static int FILTERMODE_SOUL = 0;
	public final static int FILTERMODE_IMAGE = 1;
	public final static int FILTERMODE_SHAKE = 2;
	public final static int FILTERMODE_WAVE = 3;
	public final static int FILTERMODE_BLACK_MAGIC = 4;
	public final static int FILTERMODE_HALLUCINATION = 5;

	public static final String VIDEOPATH = "videopath";
	public static final String PICTURESPATH = "picturespath";

	public final static int REQUEST_ALBUM = 1001;
	public final static int REQUEST_MUSIC = 1002;
	public final static int REQUEST_VIDEO = 1003;
	public final static int REQUEST_DOUFANG = 1004;
	/**
	 * Evaluates to 1010, clear of the other request codes.
	 */
	public final static int REQUEST_CODE_EDIT_VIDEO = 1004 + 6;

	public static int THUMB_TYPE = 1;



	/**
	 * 颜色前的 0xcc 是透明通道
	 */
	public static final int SOUL_COLOR = Color.parseColor("#cc00abfc");
	public static final int SHAKE_COLOR = Color.parseColor("#ccfcb600");
	public static final int XSIGNAL_COLOR = Color.parseColor("#ccdf3031");
	public static final int WAVE_COLOR = Color.parseColor("#ccf8fc00");
	public static final int IMAGE_COLOR = Color.parseColor("#cc00fce0");
	public static final int MATRIX_COLOR = Color.parseColor("#cc606668");
	public static final int BLACK_MAGIC_COLOR = Color.parseColor("#cc5c00fc");
	public static final int CLASSIC_COLOR = Color.parseColor("#ccFF0000");
	public static final int VIEWFINDER_COLOR = Color.parseColor("#ccEEB422");
	public static final int MIDSUMMER_COLOR = Color.parseColor("#ccEE00EE");
	public static final int ZIXIA_COLOR = Color.parseColor("#cc0000FF");
	public static final int CHUNCHUN_COLOR = Color.parseColor("#ccB3EE3A");

	public static final int HALLUCINATION_COLOR = Color.parseColor("#ccff4d97");

}
