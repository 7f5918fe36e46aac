package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * HC's order management (opened from the home page's contract icon): the customer's orders come from
 * api/display/pagedList, each tab's by their pay and valid state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class OrderManagementActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static void signIn(String customerId) {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = customerId;
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
    }

    private static void waitForLoad(OrderManagementActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_order_detail);
        TextView none = (TextView) activity.findViewById(R.id.tv_none);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()
                && none.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ordersOfTheCustomerAreListedAndOneOpensItsDetails() throws Exception {
        signIn("c30001");
        OrderManagementActivity activity = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent()).setup().get();
        waitForLoad(activity);

        ListView list = (ListView) activity.findViewById(R.id.lv_order_detail);
        assertEquals(View.VISIBLE, list.getVisibility());
        // header rows of the pull-to-refresh list come before the orders
        int headers = list.getHeaderViewsCount();
        assertEquals(3, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        View first = list.getAdapter().getView(headers, null, list);
        assertEquals("HC20261201001", ((TextView) first.findViewById(R.id.tv_order_number)).getText().toString());

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no order details opened", next);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HC20261201001", next.getStringExtra("orderid"));
    }

    @Test
    public void aCustomerWithoutOrdersSeesTheEmptyState() throws Exception {
        signIn("c-none");
        OrderManagementActivity activity = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent()).setup().get();
        waitForLoad(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_none).getVisibility());
        assertEquals("暂无数据", ((TextView) activity.findViewById(R.id.tv_none)).getText().toString());
    }

    private static List<String> orderNumbers(OrderManagementActivity activity, List<String> expected) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_order_detail);
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < 200 && !numbers.equals(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            numbers.clear();
            for (int row = list.getHeaderViewsCount(); row < list.getAdapter().getCount() - list.getFooterViewsCount(); row++) {
                numbers.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_order_number)).getText().toString());
            }
        }
        return numbers;
    }

    @Test
    public void eachTabListsTheOrdersOfItsState() throws Exception {
        signIn("40062");
        // 待付款 (pay state 10 or 20) from the mine tab's entry
        OrderManagementActivity activity = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent().putExtra("have_cancel_order", 1)).setup().get();
        assertEquals(Arrays.asList("HC20261101007"), orderNumbers(activity, Arrays.asList("HC20261101007")));

        activity.findViewById(R.id.order_has_pay_view).performClick();   // 已完成
        assertEquals(Arrays.asList("HC20261102008"), orderNumbers(activity, Arrays.asList("HC20261102008")));
        activity.findViewById(R.id.order_cancel_view).performClick();    // 已取消
        assertEquals(Arrays.asList("HC20261103009"), orderNumbers(activity, Arrays.asList("HC20261103009")));
    }
}
