package com.pelmetro.homecloud.activity.zygw;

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
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerDetailsActivity;
import com.pelmetro.homecloud.activity.xsjl.txy.TXY_CustomerDetailsActivity;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's consultant customer manager (project home's 10401300 / 10520102 entry), after hc_multi's login and
 * 切换 to 测试装饰公司 (project 1010081): the consultant's customers come from XFT/Customer/MyCustomerList;
 * a 天下云 row opens TXY_CustomerDetails, an 易宝 row EB_CustomerDetails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ZYGW_CustomerManagerActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void customersAreListedAndRowsOpenTheirDetails() throws Exception {
        HcLogin.switchAccount(HcLogin.home("hc_multi", "hc_multi123"), 3);
        // opened by Intent: only ProjectHomeActivity opens it, which nothing reachable from the login opens
        ActivityController<ZYGW_CustomerManagerActivity> controller =
                Robolectric.buildActivity(ZYGW_CustomerManagerActivity.class, new Intent()).setup();
        ZYGW_CustomerManagerActivity activity = controller.get();

        ListView list = (ListView) activity.findViewById(R.id.lv_detail);
        TextView none = (TextView) activity.findViewById(R.id.tv_none);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() || none.length() > 0);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        assertEquals(2, adapter.getCount() - first - list.getFooterViewsCount());

        View txyRow = adapter.getView(first, null, list);
        assertEquals("天下云客户", ((TextView) txyRow.findViewById(R.id.tv_item_customer_name)).getText().toString());
        assertEquals("139****9101", ((TextView) txyRow.findViewById(R.id.tv_cm_item_phone)).getText().toString());
        View ebRow = adapter.getView(first + 1, null, list);
        assertEquals("匿名用户", ((TextView) ebRow.findViewById(R.id.tv_item_customer_name)).getText().toString());
        assertEquals(View.VISIBLE, ebRow.findViewById(R.id.rl_zygw_cm_item_order_info).getVisibility());
        assertEquals("已签约", ((TextView) ebRow.findViewById(R.id.tv_cm_item_order_state)).getText().toString());

        HSession.tap(JcSession.row(list, R.id.tv_item_customer_name, "天下云客户"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TXY_CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9101", next.getStringExtra("CustomerID"));
        ebRow.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EB_CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9202", next.getStringExtra("keyID"));
        assertEquals("from_zygw", next.getStringExtra("from"));
        controller.pause().stop().destroy();
    }
}
