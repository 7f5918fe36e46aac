package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.OrderManagementActivity;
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
 * HC's checkout of an unpaid order from the order list: an order the F-coin balance covers goes to
 * the balance payment (api/v1/settleOrderAndVirtualPay); without enough F coins the order goes to
 * Alipay through api/v1/settleOrderAndThirdPay. Both payments are stand-ins that answer not paid,
 * so the screen says so and no success page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OrderPaymentActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static OrderPaymentActivity openPaymentOfUnpaidOrder(String customerId, String orderId) throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = customerId;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);

        OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class, new Intent()).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.lv_order_detail);
        View unpaid = null;
        for (int i = 0; i < 200 && unpaid == null; i++) {
            idle(1);
            for (int row = list.getHeaderViewsCount(); row < list.getAdapter().getCount() - list.getFooterViewsCount(); row++) {
                View v = list.getAdapter().getView(row, null, list);
                if (orderId.equals(((TextView) v.findViewById(R.id.tv_order_number)).getText().toString())) {
                    unpaid = v;
                }
            }
        }
        assertNotNull("order " + orderId + " not listed", unpaid);
        unpaid.findViewById(R.id.button_pay).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertNotNull("the unpaid order's pay button opened nothing", pay);
        assertEquals(OrderPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("tradecode"));
        OrderPaymentActivity activity = Robolectric.buildActivity(OrderPaymentActivity.class, pay).setup().get();
        idle(40);   // balance and order details
        return activity;
    }

    @Test
    public void anOrderNotPaidByAlipayStaysUnpaid() throws Exception {
        // c30001 has no F coins: the rest goes to Alipay
        OrderPaymentActivity activity = openPaymentOfUnpaidOrder("c30001", "HC20261205002");
        activity.findViewById(R.id.activity_checkstand_person_sure).performClick();
        for (int i = 0; i < 200 && !"用户中途取消".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(1);
        }
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOrderCoveredByTheFCoinBalanceIsNotPaidByTheStandIn() throws Exception {
        // 40001 holds 1200 F coins (fangcoin/getfangcoininfo) for a 680 order; the balance payment
        // (a payment stand-in) answers not paid
        OrderPaymentActivity activity = openPaymentOfUnpaidOrder("40001", "HC20261211005");
        activity.findViewById(R.id.activity_checkstand_person_sure).performClick();
        for (int i = 0; i < 200 && !"支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(1);
        }
        assertEquals("支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
