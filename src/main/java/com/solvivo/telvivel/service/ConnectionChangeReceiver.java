/*
 * Keeps the chat service in step with connectivity. On each broadcast it asks ConnectivityManager
 * for the active network and stops TelviVel_ChatService when there is none or it is unavailable.
 * When a network is present and Utils.isServiceRunning reports the service is not running, it
 * starts it. Only the network state is read; the intent's action is not checked.
 */
package com.solvivo.telvivel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.utils.Utils;

/**
 * 自定义广播接收器
 * 监听网络变化
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver { 
	
    @Override 
    public void onReceive(Context context, Intent intent) { 
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null){ 
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            UtilsLog.e("chatdebug","ConnectionChangeReceiver~~~~~~~~~~~收到网络变化广播~~~~~~");

            if(activeNetInfo == null || !activeNetInfo.isAvailable()){ 
               //没有网络 
            	 UtilsLog.e("chatdebug","ConnectionChangeReceiver断网，准备关闭聊天服务");
            	 // The static flag is cleared before the stop request, so it already reads false
            	 // while the service is being stopped.
            	 TelviVel_ChatService.isConnect=false;
            	 context.stopService(new Intent(context,TelviVel_ChatService.class));
            }else{ 
               //有网络时，聊天服务未运行则启动
               String netName=activeNetInfo.getTypeName();
               if(!Utils.isServiceRunning(context,TelviVel_ChatService.class.getName())){
            	   UtilsLog.e("chatdebug","ConnectionChangeReceiver网络发生变化~~~~~~~~~~~~~~~~~启动聊天服务~~~~~~~~~~~~~~~"+netName);
	               context.startService(new Intent(context,TelviVel_ChatService.class));
            	}
            } 
        } 
    } 
}
