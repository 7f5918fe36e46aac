package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import standin.StandInServer;

/**
 * HC's "天下潜客" cloud page (home page, customer with a bought cloud): the paid product-51 order of
 * api/display/pagedList gives the version (from its jdata) and the service period; the customer
 * management entry opens the customer list of that source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeCloudActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theBoughtCloudIsShownAndOpensItsCustomers() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "c30001";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);

        HomeCloudActivity activity = Robolectric.buildActivity(HomeCloudActivity.class, new Intent()).setup().get();
        TextView date = (TextView) activity.findViewById(R.id.home_cloud_date_tv);
        for (int i = 0; i < 200 && !date.getText().toString().startsWith("2026"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2026-12-01-2027-11-30", date.getText().toString());
        assertEquals("标准版", ((TextView) activity.findViewById(R.id.home_cloud_banben_tv)).getText().toString());

        activity.findViewById(R.id.home_cloud_customer_management_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCustomerListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flag", -1));
    }
}
