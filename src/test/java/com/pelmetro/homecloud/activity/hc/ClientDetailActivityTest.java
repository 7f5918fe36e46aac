package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
 * HC's customer profile (customer details' 完善客情, request 233): the owner from UserDetailNew is
 * shown with the phone's middle hidden; 保存 (UpdateUser) changes what the profile shows next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ClientDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static ClientDetailActivity open(String orderId) throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as EopCustomerDetailsActivity starts it
        ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
                new Intent().putExtra("orderId", orderId).putExtra("ownersoufunid", 50001)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.et_clientname);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theOwnerIsShown() throws Exception {
        ClientDetailActivity activity = open("7001");
        assertEquals("客情业主", ((TextView) activity.findViewById(R.id.et_clientname)).getText().toString());
        assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_clientphone)).getText().toString());
    }

    @Test
    public void aSavedProfileIsShownWhenOpenedAgain() throws Exception {
        ClientDetailActivity activity = open("7011");
        assertEquals("周女士", ((TextView) activity.findViewById(R.id.et_clientname)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_clientname)).setText("周美玲");
        ((EditText) activity.findViewById(R.id.et_area)).setText("108");
        activity.findViewById(R.id.ll_header_right).performClick();   // 保存 (UpdateUser)
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(233, shadowOf(activity).getResultCode());

        ClientDetailActivity again = open("7011");
        assertEquals("周美玲", ((TextView) again.findViewById(R.id.et_clientname)).getText().toString());
        assertEquals("108.0", ((TextView) again.findViewById(R.id.et_area)).getText().toString());
    }
}
