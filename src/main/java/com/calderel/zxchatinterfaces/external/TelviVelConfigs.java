/*
 * Holds the settings the chat library needs from the host app: its name, status-bar and color
 * choices, Activity classes to launch, icons, user-type keys, HTTP headers, and the signed-in
 * user. The fields are public, and each has a setter that returns this, so a host can fill one
 * instance in a single chained expression or by direct field writes; both write the same field.
 * The class is Serializable with a fixed version id, so an instance can be written and read back
 * while the field layout stays compatible.
 */
package com.calderel.zxchatinterfaces.external;

import com.calderel.telvivel.entity.TelviVelUserInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * @description imlib需要的配置内容
 */

public class TelviVelConfigs implements Serializable {
    /**
     * Fixed so that serialized instances keep matching this class as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * app名称
     */

    public String appName;

    /*--chen jin style--*/

    public boolean isSetChenJinStyle;

    /**
     * Applied only as the host's code decides together with isSetChenJinStyle. This class never
     * checks the two against each other.
     */
    public int activityChenJinStyle;

    public int chenJinTextColor;
    /**
     * base Activity背景色
     */
    public int baseActivityColor;

    /**
     * title bar 的背景色
     */
    public int titleBarBackgroundColor;

    /*------------------------------------- Class(Activity etc. )--------------------------------*/

    /*--breakActivity--*/
    public Class breakActivity;

    /*--chat add friend by search--*/
    public Class chatAddFriendBySearchActivity;
    /*--chat user detail activity--*/
    public Class chatUserDetailActivity;

    /**
     * Stored as a raw Class, so any type can be set here. Nothing in this class checks that it is
     * an Activity.
     */
    public Class notificationActivity;

    /*--tongshilist--*/
    public Class tongShiListActivity;


    /**
     * 单包名或多包名
     */
    public String[] appActivityPackage;

    /**
     * Exposed both as a public field and through getHelpWapUrl/setHelpWapUrl.
     */
    public String helpWapUrl;

    /*--------------------------------------image-------------------------------------*/

    /**
     * chat icon image res id
     */
    public int chatIcon;

    /**
     * small icon of actionbar
     */
    public int smallIcon;

    /**
     * error loading image
     */
    public int loading_error;

    /**
     * loading image
     */
    public int loading_pic;

    /**
     * Both user-type strings are stored as given; this class attaches no meaning to either.
     */
    public String imUserType;
    public String imUserTypePref;

    /*--httpHeaders--*/
    /**
     * http header
     */
    public HashMap<String, String> httpHeaders;

    /**
     * 是否显示客服
     */
    public boolean showKefu;

    /** imLib其他的配置 */
    private String imAppellation;
    /**
     * The three fields from here down are private, unlike the rest, so they can be reached only
     * through their chained getters and setters.
     */
    private String fastReply;
    private String chatIntentAction;

    public String getImAppellation() {
        return imAppellation;
    }

    public TelviVelConfigs setImAppellation(String imAppellation) {
        this.imAppellation = imAppellation;
        return this;
    }

    public String getFastReply() {
        return fastReply;
    }

    public TelviVelConfigs setFastReply(String fastReply) {
        this.fastReply = fastReply;
        return this;
    }

    public String getChatIntentAction() {
        return chatIntentAction;
    }

    public TelviVelConfigs setChatIntentAction(String chatIntentAction) {
        this.chatIntentAction = chatIntentAction;
        return this;
    }

    /**
     * Reads the same public field showKefu that direct writes change.
     */
    public boolean isShowKefu() {
        return showKefu;
    }

    public TelviVelConfigs setShowKefu(boolean showKefu) {
        this.showKefu = showKefu;
        return this;
    }

    public String getHelpWapUrl() {
        return helpWapUrl;
    }

    public TelviVelConfigs setHelpWapUrl(String helpWapUrl) {
        this.helpWapUrl = helpWapUrl;
        return this;
    }

    /**
     * 当前登录用户的信息
     */
    public TelviVelUserInfo TelviVelUserInfo;

    /**
     * Returns the field of the same name, which is null until it is set.
     */
    public TelviVelUserInfo getTelviVelUserInfo() {
        return TelviVelUserInfo;
    }

    /**
     * The field shares its name with its type TelviVelUserInfo, so field and type look alike at this
     * point.
     */
    public TelviVelConfigs setTelviVelUserInfo(TelviVelUserInfo te) {
        this.TelviVelUserInfo = te;
        return this;
    }


    public String getAppName() {
        return appName;
    }

    public TelviVelConfigs setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * The getter name drops the "Set" in the field name; both it and setIsChenJinStyle act on
     * isSetChenJinStyle.
     */
    public boolean isChenJinStyle() {
        return isSetChenJinStyle;
    }

    public TelviVelConfigs setIsChenJinStyle(boolean isSetChenJinStyle) {
        this.isSetChenJinStyle = isSetChenJinStyle;
        return this;
    }

    public int getActivityChenJinStyle() {
        return activityChenJinStyle;
    }

    public TelviVelConfigs setActivityChenJinStyle(int activityChenJinStyle) {
        this.activityChenJinStyle = activityChenJinStyle;
        return this;
    }

    public int getChenJinTextColor() {
        return chenJinTextColor;
    }

    public TelviVelConfigs setChenJinTextColor(int chenJinTextColor) {
        this.chenJinTextColor = chenJinTextColor;
        return this;
    }

    /**
     * Every Class-valued getter returns exactly what was set, or null if it was never set.
     */
    public Class getBreakActivity() {
        return breakActivity;
    }

    public TelviVelConfigs setBreakActivity(Class breakActivity) {
        this.breakActivity = breakActivity;
        return this;
    }

    public Class getChatAddFriendBySearchActivity() {
        return chatAddFriendBySearchActivity;
    }

    public TelviVelConfigs setChatAddFriendBySearchActivity(Class chatAddFriendBySearchActivity) {
        this.chatAddFriendBySearchActivity = chatAddFriendBySearchActivity;
        return this;
    }

    public Class getChatUserDetailActivity() {
        return chatUserDetailActivity;
    }

    public TelviVelConfigs setChatUserDetailActivity(Class chatUserDetailActivity) {
        this.chatUserDetailActivity = chatUserDetailActivity;
        return this;
    }

    public Class getNotificationActivity() {
        return notificationActivity;
    }

    public TelviVelConfigs setNotificationActivity(Class notificationActivity) {
        this.notificationActivity = notificationActivity;
        return this;
    }

    public Class getTongShiListActivity() {
        return tongShiListActivity;
    }

    public TelviVelConfigs setTongShiListActivity(Class tongShiListActivity) {
        this.tongShiListActivity = tongShiListActivity;
        return this;
    }

    public String[] getAppActivityPackage() {
        return appActivityPackage;
    }

    /**
     * The array reference itself is stored, so later changes to the caller's array are visible
     * through this config.
     */
    public TelviVelConfigs setAppActivityPackage(String[] appActivityPackage) {
        this.appActivityPackage = appActivityPackage;
        return this;
    }

    public int getChatIcon() {
        return chatIcon;
    }

    public TelviVelConfigs setChatIcon(int chatIcon) {
        this.chatIcon = chatIcon;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public TelviVelConfigs setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public int getLoading_error() {
        return loading_error;
    }

    public TelviVelConfigs setLoading_error(int loading_error) {
        this.loading_error = loading_error;
        return this;
    }

    public int getLoading_pic() {
        return loading_pic;
    }

    public TelviVelConfigs setLoading_pic(int loading_pic) {
        this.loading_pic = loading_pic;
        return this;
    }

    public int getBaseActivityColor() {
        return baseActivityColor;
    }

    public TelviVelConfigs setBaseActivityColor(int baseActivityColor) {
        this.baseActivityColor = baseActivityColor;
        return this;
    }

    public int getTitleBarBackgroundColor() {
        return titleBarBackgroundColor;
    }

    public TelviVelConfigs setTitleBarBackgroundColor(int titleBarBackgroundColor) {
        this.titleBarBackgroundColor = titleBarBackgroundColor;
        return this;
    }

    public String getImUserType() {
        return imUserType;
    }

    public TelviVelConfigs setImUserType(String imUserType) {
        this.imUserType = imUserType;
        return this;
    }

    public String getImUserTypePref() {
        return imUserTypePref;
    }

    public TelviVelConfigs setImUserTypePref(String imUserTypePref) {
        this.imUserTypePref = imUserTypePref;
        return this;
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    /**
     * The map is stored by reference, as with the arrays; a caller that keeps changing it changes
     * these headers too.
     */
    public TelviVelConfigs setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
        return this;
    }

    public String[] getChatCommandOther() {
        return chatCommandOther;
    }

    public TelviVelConfigs setChatCommandOther(String[] chatCommandOther) {
        this.chatCommandOther = chatCommandOther;
        return this;
    }

    /**
     * Declared after its accessors, which Java allows; it is public like the other config fields.
     */
    public String[] chatCommandOther;

    /**
     * Lists most public fields, printing the arrays through Arrays.toString. It leaves out
     * httpHeaders, helpWapUrl, showKefu, the signed-in user and the three private fields, so those
     * never appear in this output.
     */
    @Override
    public String toString() {
        return "TelviVelConfigs{" +
                ", appName='" + appName + '\'' +
                ", isSetChenJinStyle=" + isSetChenJinStyle +
                ", activityChenJinStyle=" + activityChenJinStyle +
                ", chenJinTextColor=" + chenJinTextColor +
                ", breakActivity=" + breakActivity +
                ", chatAddFriendBySearchActivity=" + chatAddFriendBySearchActivity +
                ", chatUserDetailActivity=" + chatUserDetailActivity +
                ", notificationActivity=" + notificationActivity +
                ", tongShiListActivity=" + tongShiListActivity +
                ", appActivityPackage=" + Arrays.toString(appActivityPackage) +
                ", chatIcon=" + chatIcon +
                ", smallIcon=" + smallIcon +
                ", loading_error=" + loading_error +
                ", loading_pic=" + loading_pic +
                ", baseActivityColor=" + baseActivityColor +
                ", titleBarBackgroundColor=" + titleBarBackgroundColor +
                ", imUserType='" + imUserType + '\'' +
                ", imUserTypePref='" + imUserTypePref + '\'' +
                ", chatCommandOther=" + Arrays.toString(chatCommandOther) +
                '}';
    }
}
