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

import standin.StandInServer;

/** HC's order management (opened from the home page's contract icon): the customer's orders come from api/display/pagedList. */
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
}
