package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** HC's estate search (the customer hub's 完善客情 → 小区名称, request 1000): typed words search NewSearch2all in the user's city; a row goes back as estateName and newcode, which the profile shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchEstateActivityTest {

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aFoundEstateGoesBackToTheCustomer() throws Exception {
        // the hub of zhao's order (login, 客户管理, his row), its 完善客情, then 小区名称
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ClientDetailActivity profile = HcLogin.open(ClientDetailActivity.class, EopCustomerDetailsActivityTest.action(hub, "完善客情"));
        HcLogin.waitFor(() -> ((TextView) profile.findViewById(R.id.et_clientname)).length() > 0);
        HSession.tap(profile.findViewById(R.id.ll_hoursename));
        Intent opened = HcLogin.next(profile);
        SearchEstateActivity activity = HcLogin.open(SearchEstateActivity.class, opened);
        ((EditText) activity.findViewById(R.id.et_community)).setText("望京");
        ListView list = (ListView) activity.findViewById(R.id.lv_match);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        Intent back = shadow.getResultIntent();
        assertEquals("望京花园", back.getStringExtra("estateName"));
        assertEquals("3302", back.getStringExtra("newcode"));
        shadowOf(profile).receiveResult(opened, shadow.getResultCode(), back);
        assertEquals("望京花园", ((TextView) profile.findViewById(R.id.tv_hoursename)).getText().toString());
    }
}
