package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 实名认证 details (the Mine tab opens it for a person whose BStatus is 3): qual/individual
 * gives the verified name and ID number, which is shown masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class ConfirmInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * hc_df, personally verified, opens its 实名认证 from 我的 while the server is down (the load finds no one
     * on the port): 点击重新加载 and 网络连接异常; the server up again, a finger on 点击重新加载 brings its own record.
     */
    @Test
    public void aPersonOpensItsVerificationFromMine() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login("hc_df", "hc_df123")).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent()).setup().get();
        TextView state = (TextView) mine.findViewById(R.id.tv_confirm_private);
        HcLogin.waitFor(() -> "已认证".equals(state.getText().toString()));
        ConfirmInfoActivity activity;
        StandInServer.stopHttp();
        try {
            HcLogin.tap(mine.findViewById(R.id.rl_proof));
            activity = HcLogin.open(ConfirmInfoActivity.class, HcLogin.next(mine));
            HcLogin.waitFor(() -> activity.findViewById(R.id.ll_report_error_2).isShown());
        } finally {
            StandInServer.restartHttp();
        }
        assertEquals("网络连接异常，请重试", ShadowToast.getTextOfLatestToast());
        HcLogin.tap(activity.findViewById(R.id.ll_report_error_2));
        TextView id = (TextView) activity.findViewById(R.id.tv_confirm_personid_2);
        HcLogin.waitFor(() -> id.getText().length() > 0);
        assertEquals("抖房测试", ((TextView) activity.findViewById(R.id.tv_real_person_name_2)).getText().toString());
        assertEquals("110************234", id.getText().toString());
        assertFalse(activity.findViewById(R.id.ll_report_error_2).isShown()); // loaded: no 点击重新加载
    }
}
