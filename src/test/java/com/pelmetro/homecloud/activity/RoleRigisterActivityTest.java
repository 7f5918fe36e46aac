package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's role registration (LoginNewActivity sends a login without an HC identity here with its
 * temporary user): the chosen role is registered with customer/register and the new customer goes
 * on to company verification (consultant; a designer goes on to personal verification, which
 * PersonalAuthActivityTest follows from hc_designer's login); the new customer is the account's:
 * 我的 finds it, unverified, and the next login opens the tabs with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class RoleRigisterActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String registrations() throws Exception {
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_registrations").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aConsultantIsRegisteredAsACompanyAndKeptAsTheAccountsIdentity() throws Exception {
        RoleRigisterActivity roles = HcLogin.open(RoleRigisterActivity.class, HcLogin.login("hc_newrole", "hc_newrole123"));
        roles.findViewById(R.id.tv_zs).performClick();
        CompanyAuthActivity auth = HcLogin.open(CompanyAuthActivity.class, HcLogin.next(roles));
        Userinfo user = SolviVoApplication.getSelf().getUserInfo();
        assertEquals("7", user.identityTypeVosId);
        assertEquals(2L, user.customerType);
        assertEquals("sfyt-reg-" + user.customerId, user.sfyt);
        assertTrue(registrations().contains("\"sfut\":\"sfut-hc-30564\",\"type\":\"2\",\"identityType\":\"[7]\""));

        // leaving the verification for later: 我的 finds the new customer (customer/customerDetail), not yet verified
        auth.findViewById(R.id.iv_login_top).performClick();
        MainTabActivity tabs = HcLogin.open(MainTabActivity.class, HcLogin.next(auth));
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        MineActivity mine = HcLogin.open(MineActivity.class, shadowOf(host.getSpecByTag(MainTabActivity.TAB_INFO)).getContentAsIntent());
        TextView state = (TextView) mine.findViewById(R.id.tv_confirm_private);
        HcLogin.waitFor(() -> state.getText().length() > 0);
        assertEquals("未认证", state.getText().toString());
        assertEquals("hc_newrole", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());

        // the next login finds the identity (user/management) and opens the tabs, not the roles
        assertEquals(MainTabActivity.class.getName(), HcLogin.login("hc_newrole", "hc_newrole123").getComponent().getClassName());
        assertEquals("7", SolviVoApplication.getSelf().getUserInfo().identityTypeVosId);
        assertEquals(user.sfyt, SolviVoApplication.getSelf().getUserInfo().sfyt);
    }
}
