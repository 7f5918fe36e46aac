package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** HC's manual customer add (AddCustomerActivity's 手动添加): the owner's name, phone and city are sent with AddCustomer and the form closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class NoQRcodeAddClientActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCustomerIsAdded() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "40001";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as AddCustomerActivity starts it
        NoQRcodeAddClientActivity activity = Robolectric.buildActivity(NoQRcodeAddClientActivity.class,
                new Intent().putExtra("companyid", "801").putExtra("isdependdesigner", "0")).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("钱先生");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912340088");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        String orders;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/orders").openStream()) {
            orders = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(orders, orders.contains("钱先生") && orders.contains("13912340088") && orders.contains("北京"));
    }
}
