/*
 * Constants for the Sina Weibo app key, the authorization redirect address and the comma-separated
 * permission scope requested at authorization.
 */
package com.share.constant;

/**
 * Fields declared in an interface are implicitly public, static and final, and implementing
 * classes can use them unqualified.
 */
public interface SinaConstants {
    // 新浪微博开放平台申请应用时分配的App Key
    public static final String APP_KEY = "YOUR_SINA_APP_KEY";

    // 回调地址
    public static final String REDIRECT_URL = "http://www.sina.com";

    // 授权字符串 ALL
    public static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
}
