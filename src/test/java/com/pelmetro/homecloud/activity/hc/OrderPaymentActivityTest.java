package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.OrderManagementActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's checkout of an unpaid order from the order list (合同管理's 去付款): an order the F-coin balance covers goes to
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

    /** The account logs in, taps 合同管理 and the 去付款 of the order's drawn row. */
    private static OrderPaymentActivity openPaymentOfUnpaidOrder(String user, String password, String orderId) throws Exception {
        OrderManagementActivity orders = HcLogin.orders(user, password);
        ListView list = (ListView) orders.findViewById(R.id.lv_order_detail);
        View[] toPay = {null};
        // a row below the list's end is scrolled up, as a finger brings it up
        HcLogin.waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && toPay[0] == null; i++) {
                TextView number = (TextView) list.getChildAt(i).findViewById(R.id.tv_order_number);
                if (number != null && orderId.equals(number.getText().toString())) {
                    if (list.getChildAt(i).getBottom() > list.getHeight()) {
                        list.setSelection(list.getFirstVisiblePosition() + i);
                        return false;
                    }
                    toPay[0] = list.getChildAt(i).findViewById(R.id.button_pay);
                }
            }
            return toPay[0] != null;
        });
        assertEquals("去付款", ((TextView) toPay[0]).getText().toString());
        HSession.tap(toPay[0]);
        Intent pay = HcLogin.next(orders);
        assertEquals(orderId, pay.getStringExtra("tradecode"));
        OrderPaymentActivity activity = HcLogin.open(OrderPaymentActivity.class, pay);
        // the F coin balance (fangcoin/getfangcoininfo) sets what it deducts
        TextView deducted = (TextView) activity.findViewById(R.id.activity_checkstand_person_red_deductible);
        HcLogin.waitFor(() -> deducted.length() > 0);
        return activity;
    }

    @Test
    public void anOrderNotPaidByAlipayStaysUnpaid() throws Exception {
        // hc_order's customer 40201 has no F coins: the rest goes to Alipay
        OrderPaymentActivity activity = openPaymentOfUnpaidOrder("hc_order", "hc_order123", "HC20261205002");
        HSession.tap(activity.findViewById(R.id.activity_checkstand_person_sure));
        HcLogin.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOrderCoveredByTheFCoinBalanceIsNotPaidByTheStandIn() throws Exception {
        // hc_test's customer 40001 holds 1200 F coins (fangcoin/getfangcoininfo) for a 680 order; the
        // balance payment (a payment stand-in) answers not paid
        OrderPaymentActivity activity = openPaymentOfUnpaidOrder("hc_test", "hc_pass123", "HC20261211005");
        HSession.tap(activity.findViewById(R.id.activity_checkstand_person_sure));
        HcLogin.waitFor(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
