package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 抢客设置: the project's consultants (WapApi/Zygw/List) are listed with their switch; turning
 * one off sends app/kfsworkbench/SetAgentDisable and the reloaded list shows it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ConsultantSettingActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aConsultantIsTurnedOff() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.NewCode = "2010091";
        SolviVoApplication.getSelf().setUserInfo(user);
        // opened by Intent: nothing in the tree opens this screen
        ConsultantSettingActivity activity = Robolectric.buildActivity(ConsultantSettingActivity.class, new Intent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = row(list);
        assertEquals("顾问小吴", ((TextView) row.findViewById(R.id.tv_consultant_name)).getText().toString());
        CompoundButton on = (CompoundButton) row.findViewById(R.id.switch_consultant);
        assertTrue(on.isChecked());

        ShadowToast.reset();
        on.setChecked(false);
        for (int i = 0; i < 200 && (ShadowToast.getTextOfLatestToast() == null
                || ((CompoundButton) row(list).findViewById(R.id.switch_consultant)).isChecked()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) row(list).findViewById(R.id.switch_consultant)).isChecked());
    }
}
