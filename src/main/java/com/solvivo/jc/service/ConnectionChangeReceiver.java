package com.solvivo.jc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.utils.LogUtils;

/**
 * 检测网络状态的改变，并相应的进行设置
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only while a user is logged in and their user info has been loaded.
        if (AgentApp.getInstance().getAccountManager().isLoggedIn()&&AgentApp.getInstance().getUserInfo2() != null) {
            LogUtils.info("chat","监听网络状态改变");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The fast-network flag is worked out again from the active network's type and
            // subtype, and is false when there is no active network.
            if (netInfo != null) {// 有当前激活的网络连接，wifi或移动网络（4g或3g）
                ApiConstants.isFastNetwork = ApiConstants.isConnectionFast(netInfo.getType(), netInfo.getSubtype());
            } else {// networkInfo为null，无任何网络
                ApiConstants.isFastNetwork = false;
            }
            // Either condition starts the same service, so it can be started twice in one
            // broadcast; a started service receives another start command rather than a second
            // instance.
            if (netInfo != null && netInfo.isAvailable()) {// 有当前激活的网络连接，wifi或移动网络（4g或3g）
                context.startService(new Intent(context, ListenNetStateService.class));
            }
            if (mobNetInfo != null) {
                context.startService(new Intent(context, ListenNetStateService.class));
            }
        }

    }

}
