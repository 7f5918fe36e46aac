/*
 * Shows a single alert dialog for a pushed chat message that arrives as the serializable "chat"
 * extra, and closes the activity when that dialog is dismissed. The message's purpose picks one of
 * three dialogs. Only "qiangdan" has an action: it opens PropertyConsultantActivity when the main
 * tab screen exists, or MainTabActivity marked with "fromwhere" otherwise.
 */
package com.pelmetro.homecloud.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.view.GrabDialog;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

@SuppressLint("NewApi")
@TargetApi(9)
public class GrabDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private GrabDialog alertDialog;
    private TelviVel chat;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running instance go through the same handler, which ignores them
        // while a dialog already exists.
        handlerIntent(intent);
    }

    private void handlerIntent(Intent intent) {
        // Only the first message builds a dialog; later messages that arrive while alertDialog is
        // set are dropped.
        if (alertDialog == null) {
            chat = (TelviVel) intent.getSerializableExtra("chat");
            if ("qiangdan".equals(chat.purpose)) {
                alertDialog = new GrabDialog(this);
                alertDialog.builder().setTitle("抢客户提醒").setMsg(chat.message).
                        setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                            }
                        }).setPositiveButton("抢客户", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // With no signed-in user, the tap does nothing beyond the dialog's own
                        // handling.
                        if (mApp.getUserInfo() == null) {
                            return;
                        }
                        // The static reference tells whether the main tab screen is alive. In both
                        // branches, msgContent is passed on as "type".
                        if (MainTabActivity.mMainTabActivity != null) {
                            Intent intent = new Intent(GrabDialogActivity.this, PropertyConsultantActivity.class);
                            intent.putExtra("type", chat.msgContent);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(GrabDialogActivity.this, MainTabActivity.class);
                            intent.putExtra("type", chat.msgContent);
                            intent.putExtra("fromwhere", "noMainTab");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                // Each of the three dialogs registers this activity, so its dismissal reaches
                // onDismiss and ends the activity.
                alertDialog.setDismissListener(this);
                alertDialog.show();
            } else if ("NoCallAlert".equals(chat.purpose)) {
                alertDialog = new GrabDialog(this);
                alertDialog.builder().setTitle("跟进提醒").setMsg(chat.message).
                        setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
                alertDialog.setDismissListener(this);
                alertDialog.show();
            } else if ("notification".equals(chat.purpose)) {
                alertDialog = new GrabDialog(this);
                // This dialog shows housetitle as its body, not message.
                alertDialog.builder().setTitle("公告消息").setMsg(chat.housetitle).
                        setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
                alertDialog.setDismissListener(this);
                alertDialog.show();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing here ties the activity's lifetime to the dialog, so the screen never stays
        // behind it.
        finish();
    }
}
