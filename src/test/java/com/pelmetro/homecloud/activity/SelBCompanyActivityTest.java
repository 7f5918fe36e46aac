package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's account switch (HomeMainActivity's "切换" opens SelBCompanyActivity with from "home") for an
 * account with several identities: user/management lists the personal (4) identity under 个人账户 and
 * the companies (7, 8) under 企业账户, skips others, marks the current one; choosing a company makes it
 * the session's identity with its approved project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SelBCompanyActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheIdentitiesAndSwitchesToTheChosenCompany() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_multi", "hc_multi123");
        assertEquals("40081", SolviVoApplication.getSelf().getUserInfo().customerId);

        final SelBCompanyActivity activity = HcLogin.accounts(home);
        final ListView lv = (ListView) activity.findViewById(R.id.lv);
        ListAdapter adapter = lv.getAdapter();
        assertNotNull("no account list", adapter);
        assertEquals(5, adapter.getCount());
        assertEquals("个人账户", text(adapter.getView(0, null, lv), R.id.tv_company));
        View current = adapter.getView(1, null, lv);
        assertEquals("个人设计师", text(current, R.id.tv_company));
        assertEquals(View.VISIBLE, current.findViewById(R.id.iv_select).getVisibility());
        assertEquals("企业账户", text(adapter.getView(2, null, lv), R.id.tv_company));
        View company = adapter.getView(3, null, lv);
        assertEquals("测试装饰公司", text(company, R.id.tv_company));
        assertEquals("ID:  40083   13800000081", text(company, R.id.tv_info));
        assertEquals(View.INVISIBLE, company.findViewById(R.id.iv_select).getVisibility());
        assertEquals("未认证", text(adapter.getView(4, null, lv), R.id.tv_company));

        lv.performItemClick(company, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Userinfo user = SolviVoApplication.getSelf().getUserInfo();
        assertEquals("40083", user.customerId);
        assertEquals("sfyt-hc-40083", user.sfyt);
        assertEquals("7", user.identityTypeVosId);
        assertEquals("天津", user.BCity);
        assertEquals("多身份楼盘", user.ProjName);
        assertEquals("1010081", user.NewCode);
        assertTrue(activity.isFinishing());
    }
}
