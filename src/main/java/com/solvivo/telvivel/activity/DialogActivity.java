/*
 * Shows a non-cancelable security dialog saying the account was signed in on another device. It
 * also closes MainActivity through AgentApp and stops two chat services. Confirming logs out
 * through ChatInit and opens LoginActivity; the back key dismisses the dialog and opens
 * LoginActivity too. The static finished flag, shared by every instance, decides in onDismiss
 * whether dismissing the dialog also finishes the activity.
 */
package com.solvivo.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.AgentApp;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.widget.SolvivoDialog;

public class DialogActivity extends Activity implements OnDismissListener {
    /**
     * Static so that a new instance can see whether an earlier one still has its dialog up; false
     * means a dialog is showing.
     */
    public static boolean finished = true;
    Context mContext;
    private String message = "";
    private SolvivoDialog.Builder builder;
    private SolvivoDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AgentApp.getInstance().finishByName("MainActivity");
        message = getIntent().getStringExtra("message");
        message = "当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服";
        builder = new SolvivoDialog.Builder(this);
        initViews();
        // If finished is false here, another instance left its dialog open, so this instance
        // dismisses its own newly built dialog and finishes.
        if (!finished) {
            DialogActivity.finished = true;
            mDialog.dismiss();
            finish();
        }
        DialogActivity.finished = false;
        // Posted to the main thread's queue, so TelviVel_ChatService and SynchImService are
        // stopped 500 ms after onCreate rather than during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              stopService(new Intent(mContext, TelviVel_ChatService.class));
              stopService(new Intent(mContext, SynchImService.class));
            }
          }, 500);
    }

    private void initViews() {
            builder.setTitle("安全提示");
            builder.setMessage(message);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatInit.LogOut();
                    dialog.dismiss();
                    DialogActivity.finished = true;
                    // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TOP opens LoginActivity and
                    // clears any activities above an existing instance of it.
                    Intent intent =new Intent(mContext,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.show();
        // The listener is attached after show(), so only dismissals from this point on reach
        // onDismiss.
        mDialog.setOnDismissListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press is handled here; repeats from holding the key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mDialog.dismiss();
            DialogActivity.finished = true;
            Intent intent =new Intent(mContext,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (finished) {
            finish();
        }
    }

}
