/*
 * Shows short toasts through one shared Toast built on the application context. Each new message
 * replaces the text of the previous one instead of queueing another toast.
 */
package com.solvivo.app.doufang.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast的封装
 * Using:ToastUtils.showToast(this, "哈哈哈");
 */
public class ToastUtils {

    private static Toast currentToast;

    public static void showToast(Context context, String content){
        if(currentToast == null){
            currentToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        }else {
            currentToast.setText(content);
        }
        currentToast.show();
    }
}
