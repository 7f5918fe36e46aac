/*
 * Sends GET requests tagged with a device id and supplies that id, cached in Constants.IMEI.
 */
package com.solvivo.app.doufang.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {

    public static void requestWithImei(String url, String imei, Callback callback) {
        // A new client is made for each call; enqueue runs the request off the calling thread and
        // reports to callback.
        OkHttpClient client = new OkHttpClient();
        Request.Builder rb = new Request.Builder();
        rb.addHeader("imei", imei);
        Request request = rb.url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public static String getDeviceImei(Context context) {
        if (StringUtils2.isNullOrEmpty(Constants.IMEI)) {
            Constants.IMEI = ((TelephonyManager) context.getSystemService(Context.
                    TELEPHONY_SERVICE)).getDeviceId();
            if (StringUtils2.isNullOrEmpty(Constants.IMEI)) {
                // 拿不到设备号时用随机 UUID 拼出一个替代值
                String str = UUID.randomUUID().toString();
                // Keeps the 36-character UUID length: characters 0 to 13, then the first two and
                // last two characters in place of 14 to 17, then 18 onward. Nothing here stores it
                // beyond the static field, so a new process draws a new value.
                Constants.IMEI = str.substring(0, 14)
                        + (str.substring(0, 2) + str.substring(str.length() - 2, str.length()))
                        + str.substring(18, str.length());
                return Constants.IMEI;
            } else {
                return Constants.IMEI;
            }
        } else {
            return Constants.IMEI;
        }
    }

}
