package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
 * HC's ad order details (OrderManagementActivity opens an "ad" order's row with from 111 and
 * orderid): the order (api/display/single) is shown with its product, times and price, and the
 * plan calendar of its first ad place (getApi_Plan_Detail.do) marks the planned days.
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

    private static ADOrderDetailsActivity open() {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "c30001";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        Intent intent = new Intent().putExtra("from", 111).putExtra("orderid", "AD20261201003");
        return Robolectric.buildActivity(ADOrderDetailsActivity.class, intent).setup().get();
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
    public void theAdOrderIsShown() throws Exception {
        ADOrderDetailsActivity activity = open();
        for (int i = 0; i < 200 && text(activity, R.id.tv_ad_price).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("￥3000.00", text(activity, R.id.tv_ad_price));
        assertEquals("广告投放", text(activity, R.id.tv_ad_purchase));
        assertEquals("2026-11-28 09:00:00", text(activity, R.id.tv_ad_ordertime));
        assertEquals("2026/12/01 - 2027/02/28", text(activity, R.id.tv_ad_servicetime));
    }

    @Test
    public void thePlannedDaysAreMarked() throws Exception {
        ADOrderDetailsActivity activity = open();
        for (int i = 0; i < 200 && day(activity, "5") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.parseColor("#ffffff"), day(activity, "5"));
        assertEquals(Color.parseColor("#ffffff"), day(activity, "6"));
        assertEquals(Color.parseColor("#333333"), day(activity, "7"));
    }
}
