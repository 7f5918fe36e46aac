/*
 * Shows the message screen by placing a new MessageAndListFragment in the activity's container,
 * then may prompt about disabled notifications. The prompt appears only when notifications are
 * off, the "cancel" preference is still true (it defaults to true), and TelviVelUtils.JudgeTime
 * returns false. The dialog's left button stores false under "cancel", which suppresses the prompt
 * on later launches.
 */
package com.calderel.telvivel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.fragment.MessageAndListFragment;
import com.calderel.telvivel.utils.SharedPreferencesUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.ChatCustomDialog;

public class MessageBoxActivity extends FragmentActivity {

    private SharedPreferencesUtils spu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_box);

        FragmentManager fragmentmanager = getSupportFragmentManager();
        FragmentTransaction  fragmentTransaction = fragmentmanager.beginTransaction();
        fragmentTransaction.replace(R.id.messageboxfragmentcontent,new MessageAndListFragment());
        fragmentTransaction.commit();

        // Assigned before addDialog runs, because the dialog listener reads this field.
        spu = new SharedPreferencesUtils(this);
        Log.e("zjydialog",TelviVelUtils.isNotificationEnabled(this)+","+spu.PreferenceGetBoolean("cancel",true));

        // 通知未开启且用户未选择"不再提醒"时弹出提示
        if(!TelviVelUtils.isNotificationEnabled(this) && spu.PreferenceGetBoolean("cancel",true)){
            addDialog();
        }
    }

    private void addDialog() {
        // The dialog is built only when JudgeTime returns false.
        if(!TelviVelUtils.JudgeTime(this)){
            final ChatCustomDialog commonDialog=new ChatCustomDialog(this,"","您没有打开消息通知","不再提醒","确定");
            commonDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick() {
                    // Clearing the flag makes the onCreate check fail from now on.
                    spu.PreferenceSetBoolean("cancel",false);
                    commonDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    // Only closes the dialog, so the prompt can return on the next creation.
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
        }
    }

}
