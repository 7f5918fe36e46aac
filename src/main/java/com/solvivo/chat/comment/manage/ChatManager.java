/*
 * Process-wide chat helper reached through getInstance. init records screen metrics, device id and
 * app version in static fields, prepares the small-image cache directory and builds the EventBus
 * from two comma-separated command lists. The HTTP helpers post an onStart message, fetch on a new
 * thread, parse the reply with Gson into the caller's class and hand success or failure back
 * through mHandler, so callbacks arrive on the thread that built this object. getPinyin turns
 * Chinese text into toneless pinyin character by character.
 */
package com.solvivo.chat.comment.manage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.manage.Interface.ChatHttpCallback;
import com.solvivo.chat.comment.manage.net.ChatHttp;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.valdezo.socket.respone.EventBus;

import java.io.File;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatManager implements ChatConstants { 

	/**
	 * imei, version and the screen fields are only set by init; before it runs they hold their
	 * field defaults.
	 */
	public static String imei;
	public static String version = "";
	public static float screenHeight;
	public static float screenWidth;
	public static float density;
	Activity mActivity;
	public static ChatManager instance;
	private EventBus eBus;
	/**
	 * one and two are handed unchanged to the EventBus constructor in both init and geteBus.
	 */
	String one = "deletebuddy,deleteteam";
	String two ="creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfo,getgroupuserlist,exitgroup,kick,movetoteam,chat_history,getbuddyV2";
	/**
	 * Created on the first getChatMsgManager call and reused afterwards.
	 */
	private ChatMessageManager chatMsgManager;

	// ===========================================================
	// 初始化
	// ===========================================================

	/**
	 * 初始化IM
	 */
	public void init(final Activity mActivity) {
		this.mActivity = mActivity;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The created ChatDbManager is not kept; only its constructor's work takes effect.
		new ChatDbManager(mActivity);
		density = dm.density;
		screenWidth = width;
		screenHeight = height;
		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission at runtime.
		imei = tm.getDeviceId();

		// If the package lookup fails, the exception is printed and version keeps its previous
		// value.
		try {
			version = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String path = ChatFileCacheManager.getInstance().getSmallImgPath();
		File file = new File(path);
		// mkdirs also creates missing parent folders; its boolean result is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		// Replaces any bus that geteBus may already have built lazily.
		eBus = new EventBus(one,two);
		
	}

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static ChatManager getInstance() {
		if (instance == null)
			instance = new ChatManager();
		return instance;
	}
	
	/**
	 * Lets callers get a bus even when init was never run.
	 */
	public EventBus geteBus() {
		if(null == eBus){
			eBus = new EventBus(one,two);
		}
		return eBus;
	}

	public ChatMessageManager getChatMsgManager() {
		
		if(null == chatMsgManager)
			chatMsgManager = new ChatMessageManager();
		
		return chatMsgManager;
	}
	
	// ===========================================================
	// network
	// ===========================================================
	/**
	 * 客户端使用http协议进行网络请求（GET方式）
	 * 
	 * @param params
	 *            请求参数
	 * @param cls
	 *            json解析类
	 * @param chatHttpCallback
	 *            http结果返回监听
	 */
	public void httpGet(Map<String, String> params, Class<?> cls,
			ChatHttpCallback chatHttpCallback) {
		this.http(params, cls, chatHttpCallback, false);
	}
	
	/**
	 * With isPost false, both remaining branches of the five-argument http call ChatHttp.doGet, so
	 * this request behaves like httpGet.
	 */
	public void httpGetSearch(Map<String, String> params, Class<?> cls,
			ChatHttpCallback chatHttpCallback) {
		this.http(params, cls, chatHttpCallback, false,true);
	}

	/**
	 * 客户端使用http协议进行网络请求（POST方式）
	 * 
	 * @param params
	 *            请求参数
	 * @param cls
	 *            json解析类
	 * @param chatHttpCallback
	 *            http结果返回监听
	 */
	public void httpPost(Map<String, String> params, Class<?> cls,
			ChatHttpCallback chatHttpCallback) {
		this.http(params, cls, chatHttpCallback, true);
	}

	/**
	 * 客户端使用http协议进行网络请求
	 * 
	 * @param isPost
	 *            是否以post方式传递
	 * @param chatHttpCallback
	 *            http结果返回监听
	 */
	private void http(final Map<String, String> map, final Class<?> cls,
			final ChatHttpCallback chatHttpCallback, final boolean isPost) {
		// Each message carries its request's callback beside its object, so a request still
		// running when another starts answers its own caller.
		// 100 is queued before the worker can post 101 or 102, so onStart is delivered first on
		// the handler's thread.
		mHandler.obtainMessage(100, new Object[] { chatHttpCallback, null }).sendToTarget();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					String json;
					if (isPost) {
						json = ChatHttp.doPost(map);
					} else {
						json = ChatHttp.doGet(map);
					}
					// A null reply makes Gson.fromJson return null, so onSuccess then receives
					// null; malformed JSON throws and falls into the catch below.
					msg.what = 101;
					msg.obj = new Object[] { chatHttpCallback, new Gson().fromJson(json, cls) };
				} catch (Exception e) {
					// Network and parse errors alike end as message 102 carrying the exception.
					msg.what = 102;
					msg.obj = new Object[] { chatHttpCallback, e };
					e.printStackTrace();
				}
				// sendMessage queues onto mHandler's looper thread, so the callback never runs on
				// this worker thread.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void http(final Map<String, String> map, final Class<?> cls,
			final ChatHttpCallback chatHttpCallback, final boolean isPost,final boolean isSearch) {
		// Same start-message ordering as the four-argument version.
		mHandler.obtainMessage(100, new Object[] { chatHttpCallback, null }).sendToTarget();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					String json;
					if (isPost) {
						json = ChatHttp.doPost(map);
					} else if(isSearch){
						json = ChatHttp.doGet(map);
					} else {
						json = ChatHttp.doGet(map);
					}
					msg.what = 101;
					msg.obj = new Object[] { chatHttpCallback, new Gson().fromJson(json, cls) };
				} catch (Exception e) {
					msg.what = 102;
					msg.obj = new Object[] { chatHttpCallback, e };
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates ChatManager; that
	 * thread must have a Looper, and all callbacks run there. Each message's object holds its
	 * request's callback, then the parsed object or the exception.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message here carries an Object[] whose first slot is the callback; a null
			// callback lets the request run but drops its events.
			ChatHttpCallback chatHttpListener = (ChatHttpCallback) ((Object[]) msg.obj)[0];
			switch (msg.what) {
			case 100:
				if (chatHttpListener != null) {
					chatHttpListener.onStart();
				}
				break;
			case 101:
				if (chatHttpListener != null) {
					chatHttpListener.onSuccess(((Object[]) msg.obj)[1]);
				}
				break;
			case 102:
				if (chatHttpListener != null) {
					chatHttpListener.onFailure((Exception) ((Object[]) msg.obj)[1]);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	// 拼音
		/**
		 * @des 转拼音
		 * @param hanzi
		 * @return
		 */
		public static String getPinyin(String hanzi) {
			// Example: "张a" gives "zhanga", since 张 maps to zhang and a non-Chinese character is
			// copied as is. A null argument throws at hanzi.length(); an empty one returns an
			// empty string.
			StringBuilder sb = new StringBuilder();
			String tempPinyin = null;
			// One format object, set to drop tone marks, is reused for every character.
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < hanzi.length(); i++) {
				tempPinyin = getCharacterPinyin(hanzi.charAt(i), format);
				if (tempPinyin == null) {
					sb.append(hanzi.charAt(i));
				} else {
					sb.append(tempPinyin);
				}
			}
			return sb.toString();
		}

		/**
		 * @des 转拼音方法
		 * @param character
		 * @param format
		 * @return
		 */
		public static String getCharacterPinyin(char character, HanyuPinyinOutputFormat format) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(character, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j returns null for characters that are not Chinese; for a character with
			// several readings, only the first listed is used.
			return pinyin == null ? null : pinyin[0];
		}

}
