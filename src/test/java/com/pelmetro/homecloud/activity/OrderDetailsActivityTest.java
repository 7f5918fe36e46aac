package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's order details (合同管理's row of an order): an unpaid order (api/display/single) is cancelled
 * through api/edit/closePaidOrder and shows as cancelled after the reload; an order answered without its
 * extended info (months bought) is shown without them; one answered without its order info shows 暂无详情.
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

    @Test
    public void anUnpaidOrderIsCancelled() throws Exception {
        // hc_order's customer 40201 holds the unpaid HC20261210004
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HSession.tap(HcLogin.order(orders, "HC20261210004"));
        // drawn before its request, as before the answer: no wordless button
        ActivityController<OrderDetailsActivity> screen = Robolectric.buildActivity(OrderDetailsActivity.class, HcLogin.next(orders)).create().start().visible();
        assertFalse(screen.get().findViewById(R.id.button_cancel).isShown());
        OrderDetailsActivity activity = screen.resume().get();
        HcLogin.waitFor(() -> "等待支付".equals(state(activity)));
        // nor H's 修改状态 and 重新加载, which this screen never handles
        assertFalse(activity.findViewById(R.id.orderDetail_btn_xz).isShown() || activity.findViewById(R.id.rank_ll_orderclick).isShown());
        assertEquals("等待支付", state(activity));
        assertEquals("HC20261210004", ((TextView) activity.findViewById(R.id.tv_order_number)).getText().toString());

        activity.findViewById(R.id.button_cancel).performClick();
        HcLogin.waitFor(() -> "已取消".equals(state(activity)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", state(activity));
    }

    @Test
    public void aPaidOrderWithoutExtendedInfoIsShown() throws Exception {
        // hc_order's paid HC20261212013: api/display/single answers it without orderExtInfoVO
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HSession.tap(HcLogin.order(orders, "HC20261212013"));
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, HcLogin.next(orders)).setup().get();
        HcLogin.waitFor(() -> "支付成功".equals(state(activity)));
        assertEquals("HC20261212013", ((TextView) activity.findViewById(R.id.tv_order_number)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_order_num)).getText().toString());
    }

    @Test
    public void anOrderAnsweredWithoutItsInfoShowsNoDetails() throws Exception {
        // hc_order's HC20261213014: api/display/single answers it without orderInfoVO
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HSession.tap(HcLogin.order(orders, "HC20261213014"));
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, HcLogin.next(orders)).setup().get();
        TextView none = (TextView) activity.findViewById(R.id.tv_none);
        HcLogin.waitFor(() -> none.getText().length() > 0);
        assertEquals("暂无详情", none.getText().toString());
        assertFalse(activity.findViewById(R.id.ll_order_content).isShown());
    }
}
