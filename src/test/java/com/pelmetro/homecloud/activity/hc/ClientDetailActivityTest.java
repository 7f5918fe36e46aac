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

/** HC's customer profile (customer details' 完善客情, request 233): the owner from UserDetailNew is shown with the phone's middle hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ClientDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theOwnerIsShown() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as EopCustomerDetailsActivity starts it
        ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
                new Intent().putExtra("orderId", "7001").putExtra("ownersoufunid", 50001)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.et_clientname);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("客情业主", name.getText().toString());
        assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_clientphone)).getText().toString());
    }
}
