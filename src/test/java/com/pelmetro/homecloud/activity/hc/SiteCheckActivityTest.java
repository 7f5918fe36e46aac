package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's site inspection (the customer hub's 工地巡查 with the orderId): a report shorter than the
 * role's minimum (GetAuths, kept by the hub) is refused; a long enough one is posted with
 * ConstructionInspection and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SiteCheckActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void theReportIsPostedForTheOrder() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        SiteCheckActivity activity = Robolectric.buildActivity(SiteCheckActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "工地巡查")).setup().get();
        ((EditText) activity.findViewById(R.id.sitecheck_edit)).setText("已完工");
        HSession.tap(activity.findViewById(R.id.tv_sumbit));
        assertEquals("内容不得少于5个字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.sitecheck_edit)).setText("水电已完工，现场整洁");
        activity.findViewById(R.id.tv_sumbit).performClick();
        HcLogin.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        String kept = HcLogin.store("hc_polling");
        assertTrue(kept, kept.contains("\"content\":\"水电已完工，现场整洁\"") && kept.contains("\"Orderid\":\"8002\""));
    }
}
