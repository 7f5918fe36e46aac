/*
 * Reads and writes app settings in Android SharedPreferences, grouping keys into separate
 * preference files. The groups are message and remind switches, per-login bid switches and emotion
 * position, ID and card image URLs, the login name with its auto-login flag, login and user ids,
 * and per-id QR code paths. Every setter uses commit, which writes synchronously and whose boolean
 * result is ignored. Getters supply a default when nothing is stored, so each switch's default
 * decides the behaviour before the user changes it.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 设置管理器。
 *
 */
public class SettingManager {

    public static final String AGENT_EWM = "agent_ewm";
    public static final String BINDER_INFO_CITY = "binder_info_city";
    public static final String BINDER_INFO_ID = "binder_info_id";
    public static final String BINDER_INFO_SYNCHRONOUS = "binder_info_synchronous";
    public static final String BINDER_INFO_USERNAME = "binder_info_username";
    public static final String CUSTOMER_BINDER_INFO = "customer_binder_info";
    public static final String CUSTOMER_PASSWORD = "customer_password";

    /**
     * Static, so one value is shared by every instance; nothing in this class assigns it.
     */
    public static int screenWidth = 0;
    private Context mContext;

    public SettingManager(Context context) {
        this.mContext = context;
    }

	/* ---------------------------------------------------接收系统消息提醒设置---------------------------------------------------------------------- */
    public static final String MSG_SETTING_INFO = "msg_setting_info";

	public static final String MSG_ON = "is_msg_on";

    public static final String REMIND_SETTING_INFO = "remind_setting_info";

     public static final String MSG_RECEIVE_MODEL = "msg_receive_model";
	/**
	 * Message notification defaults to on when nothing has been saved.
	 */
	public boolean isMsgBoxOn() {
        return mContext.getSharedPreferences(MSG_SETTING_INFO, Context.MODE_PRIVATE)
				.getBoolean(MSG_ON, true);
	}

	public void setMsgBox(boolean isOn) {
        // This file, MSG_SETTING_INFO, also holds the sound, shake, weather and quiet-period keys.
        SharedPreferences sp = mContext.getSharedPreferences(MSG_SETTING_INFO,
                Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(MSG_ON, isOn);
		editor.commit();
	}

    
    
 // 设置——消息——免打扰时间段设置
    public static final String MSG_SET_TIEM = "msg_set_time";
   
    public String getMsgSetTime() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                MSG_SETTING_INFO, Context.MODE_PRIVATE);
		// Returns an empty string when no quiet period has been saved.
		return preferences.getString(MSG_SET_TIEM, "");
	}

    public void setMsgSetTime(String setTime) {
        SharedPreferences sp = mContext.getSharedPreferences(MSG_SETTING_INFO,
                Context.MODE_PRIVATE);
		Editor editor = sp.edit();
        editor.putString(MSG_SET_TIEM, setTime);
		editor.commit();
	}
    
  //  设置——消息——  新消息接收方式，是紧急接收，还是普通接收
    public int getMsgReceiveModel() {
    	SharedPreferences preferences = mContext.getSharedPreferences(MSG_SETTING_INFO, Context.MODE_PRIVATE);

		return 0;
	}

    public boolean isMsgSoundOn() {
        // Sound defaults to on; MSG_SOUND_ON is declared further down, which a static constant
        // allows.
        return mContext.getSharedPreferences(MSG_SETTING_INFO, Context.MODE_PRIVATE).getBoolean(
				MSG_SOUND_ON, true);
	}

	public void setMsgSoundOn(boolean isOn) {
        SharedPreferences sp = mContext.getSharedPreferences(MSG_SETTING_INFO,
                Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(MSG_SOUND_ON, isOn);
		editor.commit();
	}

	public static final String MSG_SHAKE_ON = "is_shake_on";

    public boolean isMsgShakeOn() {
        // Shake defaults to off, unlike the message and sound switches.
        return mContext.getSharedPreferences(MSG_SETTING_INFO, Context.MODE_PRIVATE).getBoolean(
				MSG_SHAKE_ON, false);
	}

	public void setMsgShakeOn(boolean isOn) {
        SharedPreferences sp = mContext.getSharedPreferences(MSG_SETTING_INFO,
                Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(MSG_SHAKE_ON, isOn);
		editor.commit();
	}

	public static final String WEATHER_RECEIVE = "is_weather_receive";

	public static final String MSG_SOUND_ON = "is_sound_on";

    public boolean isWeatherReceive() {
        // Weather defaults to on, and this class has no setter for it.
        return mContext.getSharedPreferences(MSG_SETTING_INFO, Context.MODE_PRIVATE).getBoolean(
				WEATHER_RECEIVE, true);
	}

	public static final String REMIND_ON = "is_remind_on";

    public boolean isRemindOn() {
        // The remind switch lives in its own file, REMIND_SETTING_INFO, and defaults to off.
        return mContext.getSharedPreferences(REMIND_SETTING_INFO, Context.MODE_PRIVATE)
				.getBoolean(REMIND_ON, false);
	}

	public void setRemindOn(boolean isOn) {
        SharedPreferences sp = mContext.getSharedPreferences(REMIND_SETTING_INFO,
                Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(REMIND_ON, isOn);
		editor.commit();
	}

	/* --------------------------------------------------- 拍卖相关的消息设置 ----------------------------------------------------------------
     */
     public static final String BID_MSG_ON = "is_bid_msg_on";

    public boolean isBidBoxOn(String loginId) {
        // The file name is "bid_msg" + loginId, e.g. bid_msg42, so each login keeps its own
        // switches; a null loginId gives bid_msgnull.
        return mContext.getSharedPreferences("bid_msg" + loginId, Context.MODE_PRIVATE)
				.getBoolean(BID_MSG_ON, true);
	}

	public void setBidBox(boolean isOn, String loginId) {
        SharedPreferences sp = mContext.getSharedPreferences("bid_msg" + loginId, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(BID_MSG_ON, isOn);
		editor.commit();
	}

    public static final String BID_RESULT_MSG_ON = "is_bid_result_msg_on";	//拍卖结果推送

    public boolean isBidResultBoxOn(String loginId) {
        // Shares the per-login file with BID_MSG_ON and also defaults to on.
        return mContext.getSharedPreferences("bid_msg" + loginId, Context.MODE_PRIVATE).getBoolean(
				BID_RESULT_MSG_ON, true);
	}

	public void setBidResultBox(boolean isOn, String loginId){
        SharedPreferences sp = mContext.getSharedPreferences("bid_msg" + loginId, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(BID_RESULT_MSG_ON, isOn);
		editor.commit();
	}
	
	   /* --------------------------------------------------- 图片URL地址 ----------------------------------------------------------------*/

	    public String getIDImage() {
	        // Each image URL is kept in a preference file named the same as its key, with an empty
	        // string as the default.
	        return mContext.getSharedPreferences("ID", Context.MODE_PRIVATE).getString("ID","");
	    }
	    public String gethttpIDImage() {
	        return mContext.getSharedPreferences("httpID", Context.MODE_PRIVATE).getString("httpID", "");
	    }
	    public void setIDImage(String url) {
	        SharedPreferences sp = mContext.getSharedPreferences("ID", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ID", url);
		editor.commit();
	}
	
	    public void sethttpIDImage(String httpurl) {
	        SharedPreferences sp = mContext.getSharedPreferences("httpID", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("httpID", httpurl);
		editor.commit();
	}
	    
	    public String getCardImage() {
	        return mContext.getSharedPreferences("CARD", Context.MODE_PRIVATE).getString("CARD","");
	    }
	    public void setCardImage(String url) {
	        SharedPreferences sp = mContext.getSharedPreferences("CARD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("CARD", url);
		editor.commit();
	}
	    
	    public String gethttpCardImage() {
	        return mContext.getSharedPreferences("httpCARD", Context.MODE_PRIVATE).getString("httpCARD", "");
	    }
	    public void sethttpCardImage(String httpurl) {
	        SharedPreferences sp = mContext.getSharedPreferences("httpCARD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("httpCARD", httpurl);
		editor.commit();
	}
	
      /* --------------------------------------------------- 登录相关信息处理 ----------------------------------------------------------------
       */
     // 保存登录信息
     public static final String LOGIN_INFO = "login_info";
     public static final String LOGIN_USERNAME = "login_username";
     public static final String LOGIN_PASSWORD = "login_password";
     public static final String LOGIN_AUTOLOGIN = "login_autologin";

	/**
	 * 
	 * @param username
	 * @param autoLogin
	 */
	public void saveLoginInfo(String username,  boolean autoLogin) {
        SharedPreferences sp = mContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// clear empties the whole login_info file first, so after each save only the username and
		// auto-login keys remain.
		editor.clear();
		editor.putString(LOGIN_USERNAME, username);
		editor.putBoolean(LOGIN_AUTOLOGIN, autoLogin);
		editor.commit();
	}



	/**
	 * 是否自动登录
	 * 
	 * @return
	 */
    public boolean isAutoLogin() {
        // Defaults to false, so auto-login stays off until saveLoginInfo enables it.
        return mContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).getBoolean(
				LOGIN_AUTOLOGIN, false);
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
    public String getLoginInfo() {
        SharedPreferences mainPreferences = mContext.getSharedPreferences(
                LOGIN_INFO, Context.MODE_PRIVATE);
		// Returns null when nothing has been saved, unlike the other string getters, which return
		// an empty string.
		String username = mainPreferences.getString(LOGIN_USERNAME, null);

		return username;
	}





	/*---------------------------------保存销管登录返回的user_id和login_id-------------------------------------------------------*/
	/**
	 *
	 * @param loginid
	 * @param userid
	 */
	public void saveLoginId(String loginid,String userid) {
		SharedPreferences share = mContext.getSharedPreferences("login_id", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("user_id", userid);
		editor.putString("login_id",loginid);
		editor.commit();
	}

	public String[] getLoginId() {
		SharedPreferences share = mContext.getSharedPreferences("login_id", Context.MODE_PRIVATE);
		String loginid = share.getString("login_id", "");
		String userid = share.getString("user_id","");
		// The order is login id, then user id; both are empty strings when nothing has been saved.
		return new String[]{loginid , userid};
	}
	 /*---------------------------------保存网脉的attachment上次点击的表情位置-------------------------------------------------------*/
	public  void setEmotion(int emotion_position, String loginId){
        // Each login has its own file, "EMOTION" + loginId.
        SharedPreferences sp = mContext.getSharedPreferences("EMOTION"+ loginId,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("EMOTION", emotion_position);
		editor.commit();
	}
	
	public int getEmotion(String loginId){
        SharedPreferences sp = mContext.getSharedPreferences("EMOTION"+loginId,Context.MODE_PRIVATE);
		// -1 means no position has been saved for this login.
		return sp.getInt("EMOTION", -1);
	}




	/**
	 * 保存二维码的存储路径
	 */
	public void saveEWM(String id,String path) {
		// The file name matches AGENT_EWM; each id is a separate key, so paths for several ids
		// coexist.
		SharedPreferences share = mContext.getSharedPreferences("agent_ewm", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString(id,path);
		editor.commit();
	}
	/**
	 * 获取二维码的存储路径
	 */
	public String getEWM(String id){
		SharedPreferences share = mContext.getSharedPreferences("agent_ewm", Context.MODE_PRIVATE);
		// Returns an empty string when no path has been saved for this id.
		return share.getString(id,"");
	}
}
