package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 家创 customer details (the customer list's row for a 家创 login, identity 8): the customer and
 * its product details come from /order/getOrderDetail/; 回访 opens the revisit form for the order and
 * 拨打电话 records the call (/CD/Outbound/RecordCallDirectlyInfo/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JCBCustomerDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCustomerIsShownAndRevisitOpensForTheOrder() throws Exception {
        // 客户管理 opens the list of a 家创 user (identity 8) with flag 2
        NewCustomerListActivity customers = HcLogin.customers("hc_jcb", "hc_jcb123");
        RecyclerView list = (RecyclerView) customers.findViewById(R.id.rv_customer);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // the user's own customer only (hc_test's 8002 is not listed)
        assertEquals(1, adapter.getItemCount());
        HcLogin.waitFor(() -> list.getChildCount() > 0); // its one row laid out
        HSession.tap(list.getChildAt(0).findViewById(R.id.bt_draw));
        Intent details = HcLogin.next(customers);
        JCBCustomerDetailsActivity activity = Robolectric.buildActivity(JCBCustomerDetailsActivity.class, details).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.jcb_customer_details_name_tv);
        HcLogin.waitFor(() -> name.getText().length() > 0);
        assertEquals("wang", name.getText().toString());
        assertEquals("来源：装修帮", ((TextView) activity.findViewById(R.id.jcb_customer_details_laiyuan_tv)).getText().toString());
        ListView rows = (ListView) activity.findViewById(R.id.jcb_customer_details_content_lv);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("意向品类", ((TextView) first.findViewById(R.id.jcb_customer_details_key_tv)).getText().toString());
        assertEquals("瓷砖", ((TextView) first.findViewById(R.id.jcb_customer_details_value_tv)).getText().toString());

        activity.findViewById(R.id.jcb_customer_details_bottom_revisit_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RevisitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8001", next.getStringExtra("orderId"));

        // 拨打电话 dials the customer and records the call (RecordCallDirectlyInfo)
        HSession.tap(activity.findViewById(R.id.jcb_customer_details_bottom_call_ll));
        HcLogin.waitFor(() -> HcLogin.store("hc_calls").contains("\"orderid\":\"8001\""));
        String calls = HcLogin.store("hc_calls");
        assertTrue(calls, calls.contains("\"orderid\":\"8001\",\"callednum\":\"13900000011\",\"customername\":\"王先生\",\"operator\":\"30091\""));
    }
}
