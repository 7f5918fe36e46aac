package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's old customer list (old home's 4004 entry), after hc_tj's login (hc_test's own list grows as tests add customers): his customers come from
 * /homeforb/app/orderlist/ and a row opens the customer profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class CustomerListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void customersAreListedAndOneOpensItsProfile() throws Exception {
        HcLogin.login("hc_tj", "hc_tj123");
        // opened by Intent, with no extras as HomeActivity starts it: only HomeActivity opens it, which nothing reachable from the login opens
        CustomerListActivity activity = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.customer_list_listview);
        int headers = list.getHeaderViewsCount();
        HcLogin.waitFor(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() >= 2);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount() - headers - list.getFooterViewsCount());
        View row = adapter.getView(headers, null, list);
        assertEquals("wang", ((TextView) row.findViewById(R.id.customer_list_item_name)).getText().toString());
        assertEquals("13900000011", ((TextView) row.findViewById(R.id.customer_list_item_phone_num)).getText().toString());

        HSession.tap(JcSession.row(list, R.id.customer_list_item_name, "wang").findViewById(R.id.customer_list_item_rl));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserHuaxiangActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8001", next.getStringExtra("orderId"));
        assertEquals("60001", next.getStringExtra("yzsoufunId"));
        assertEquals(1, next.getIntExtra("businesstype", 0));
    }
}
