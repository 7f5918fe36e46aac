package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's ad order details (合同管理's row of an ad order): the order (api/display/single) is shown with its product, times and price, and the
 * plan calendar of its first ad place (getApi_Plan_Detail.do) marks the planned days; one answered without its
 * order info shows 暂无详情.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ADOrderDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static String text(ADOrderDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** hc_order logs in and taps 合同管理 and the row of his customer 40201's ad order. */
    private static ADOrderDetailsActivity open() {
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HcLogin.order(orders, "AD20261201003").performClick();
        return HcLogin.open(ADOrderDetailsActivity.class, HcLogin.next(orders));
    }

    /** The text colour of the calendar's day cell, 0 while no calendar is there. */
    private static int day(ADOrderDetailsActivity activity, String day) {
        ListView months = (ListView) activity.findViewById(R.id.listview_calender);
        if (months.getAdapter().getCount() == 0) {
            return 0;
        }
        GridView grid = (GridView) months.getAdapter().getView(0, null, months).findViewById(R.id.gridview_calender);
        ListAdapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            TextView cell = (TextView) days.getView(i, null, grid).findViewById(R.id.tv_calender_num);
            if (day.equals(cell.getText().toString())) {
                return cell.getCurrentTextColor();
            }
        }
        return 0;
    }

    @Test
    public void theAdOrderIsShownWithItsPlannedDays() throws Exception {
        ADOrderDetailsActivity activity = open();
        HcLogin.waitFor(() -> !text(activity, R.id.tv_ad_price).isEmpty() && day(activity, "5") != 0);
        assertEquals("￥3000.00", text(activity, R.id.tv_ad_price));
        assertEquals("广告投放", text(activity, R.id.tv_ad_purchase));
        assertEquals("2026-11-28 09:00:00", text(activity, R.id.tv_ad_ordertime));
        assertEquals("2026/12/01 - 2027/02/28", text(activity, R.id.tv_ad_servicetime));
        assertEquals(Color.parseColor("#ffffff"), day(activity, "5"));
        assertEquals(Color.parseColor("#ffffff"), day(activity, "6"));
        assertEquals(Color.parseColor("#333333"), day(activity, "7"));
    }

    @Test
    public void anAdOrderAnsweredWithoutItsInfoShowsNoDetails() throws Exception {
        // hc_order's AD20261214015: api/display/single answers it without orderInfoVO
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HcLogin.order(orders, "AD20261214015").performClick();
        ADOrderDetailsActivity activity = HcLogin.open(ADOrderDetailsActivity.class, HcLogin.next(orders));
        HcLogin.waitFor(() -> text(activity, R.id.tv_none).length() > 0);
        assertEquals("暂无详情", text(activity, R.id.tv_none));
        assertFalse(activity.findViewById(R.id.rl_ad_main).isShown());
    }
}
