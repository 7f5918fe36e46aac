package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 抢客设置, after hc_multi's login and 切换 to 测试装饰公司 (project 1010081): the project's consultants
 * (WapApi/Zygw/List) are listed with their switch; turning one off sends app/kfsworkbench/SetAgentDisable and
 * the reloaded list shows it off (the switch tapped by a finger).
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
        HcLogin.switchAccount(HcLogin.home("hc_multi", "hc_multi123"), 3);
        // opened by Intent: nothing in the tree opens this screen
        ConsultantSettingActivity activity = Robolectric.buildActivity(ConsultantSettingActivity.class, new Intent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        HcLogin.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("顾问小吴", ((TextView) row.findViewById(R.id.tv_consultant_name)).getText().toString());
        CompoundButton on = (CompoundButton) row.findViewById(R.id.switch_consultant);
        assertTrue(on.isChecked());

        ShadowToast.reset();
        HcLogin.tap(on);
        HcLogin.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())
                && !((CompoundButton) row(list).findViewById(R.id.switch_consultant)).isChecked());
    }
}
