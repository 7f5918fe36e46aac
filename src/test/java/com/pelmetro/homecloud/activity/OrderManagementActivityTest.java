package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * HC's order management (the home page's 合同管理): the customer's orders come from
 * api/display/pagedList, each tab's by their pay and valid state, and a row opens the order's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OrderManagementActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static List<String> orderNumbers(OrderManagementActivity activity, List<String> expected) {
        ListView list = (ListView) activity.findViewById(R.id.lv_order_detail);
        List<String> numbers = new ArrayList<String>();
        HcLogin.waitFor(() -> {
            numbers.clear();
            for (int row = list.getHeaderViewsCount(); row < list.getAdapter().getCount() - list.getFooterViewsCount(); row++) {
                numbers.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_order_number)).getText().toString());
            }
            return numbers.equals(expected);
        });
        return numbers;
    }

    @Test
    public void eachTabListsTheOrdersOfItsStateAndARowOpensItsDetails() throws Exception {
        // hc_order2's customer 40062 holds one order of each state
        OrderManagementActivity activity = HcLogin.orders("hc_order2", "hc_order2123");
        List<String> all = Arrays.asList("HC20261101007", "HC20261102008", "HC20261103009");
        assertEquals(all, orderNumbers(activity, all));

        HSession.tap(activity.findViewById(R.id.order_wait_pay_view));   // 待付款 (pay state 10 or 20)
        assertEquals(Arrays.asList("HC20261101007"), orderNumbers(activity, Arrays.asList("HC20261101007")));
        activity.findViewById(R.id.order_has_pay_view).performClick();   // 已完成
        assertEquals(Arrays.asList("HC20261102008"), orderNumbers(activity, Arrays.asList("HC20261102008")));
        activity.findViewById(R.id.order_cancel_view).performClick();    // 已取消
        assertEquals(Arrays.asList("HC20261103009"), orderNumbers(activity, Arrays.asList("HC20261103009")));

        HcLogin.order(activity, "HC20261103009").performClick();
        Intent next = HcLogin.next(activity);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HC20261103009", next.getStringExtra("orderid"));
    }
}
