package com.pelmetro.homecloud.activity;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's order details (opened from an order of the order list): an unpaid order (api/display/single)
 * is cancelled through api/edit/closePaidOrder and shows as cancelled after the reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OrderDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String state(OrderDetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_order_state)).getText().toString();
    }

    private static void waitForState(OrderDetailsActivity activity, String state) throws InterruptedException {
        for (int i = 0; i < 200 && !state.equals(state(activity)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anUnpaidOrderIsCancelled() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30002";
        user.PassportUserName = "hc_test2";
        user.customerId = "c30002";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as OrderManagementActivity opens a row
        Intent intent = new Intent().putExtra("from", 111).putExtra("orderid", "HC20261210004");
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitForState(activity, "等待支付");
        assertEquals("等待支付", state(activity));
        assertEquals("HC20261210004", ((TextView) activity.findViewById(R.id.tv_order_number)).getText().toString());

        activity.findViewById(R.id.button_cancel).performClick();
        waitForState(activity, "已取消");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", state(activity));
    }
}
