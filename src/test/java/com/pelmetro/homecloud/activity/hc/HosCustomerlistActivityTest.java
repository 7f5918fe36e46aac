package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 客户列表 screen (nothing in the tree starts it; the host can): its container holds
 * CustomerlistFragment, which lists the orders (OrderList); a row opens the customer hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HosCustomerlistActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theOrdersAreListedAndOneOpensItsHub() throws Exception {
        HcLogin.login();
        // nothing in the tree opens HosCustomerlistActivity: opened by Intent
        HosCustomerlistActivity activity = Robolectric.buildActivity(HosCustomerlistActivity.class).setup().get();
        // the list joins the screen under the filter bar once the filters (AllSelectItem) are in
        HcLogin.waitFor(() -> activity.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
        // orders other tests add come first; 张先生's is the list's first seeded order (7001)
        HcLogin.tap(HcLogin.row((RecyclerView) activity.findViewById(R.id.recyclerview), R.id.tv_name, "张先生").findViewById(R.id.rl_item));
        Intent hub = HcLogin.next(activity);
        assertEquals(EopCustomerDetailsActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("7001", hub.getStringExtra("orderId"));
    }
}
