package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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

/** HC's customer search (CustomerlistFragment's search bar, request 1000): the keyword searches OrderList; the count and the customer are shown and a row opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class EopSearchCustomersActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theKeywordFindsTheCustomer() throws Exception {
        HcLogin.login();
        // its opener, CustomerlistFragment's search bar, sits only in HosCustomerlistActivity, which nothing opens: opened by Intent
        HosCustomerlistActivity customers = Robolectric.buildActivity(HosCustomerlistActivity.class).setup().get();
        HcLogin.waitFor(() -> customers.findViewById(R.id.rl_search) != null);
        HSession.tap(customers.findViewById(R.id.rl_search));
        EopSearchCustomersActivity activity = HcLogin.open(EopSearchCustomersActivity.class, HcLogin.next(customers));
        ((EditText) activity.findViewById(R.id.et_search)).setText("李女士");
        activity.findViewById(R.id.tv_search).performClick();
        TextView count = (TextView) activity.findViewById(R.id.tv_count1);
        HcLogin.waitFor(() -> count.getText().length() > 0);
        assertEquals("总共有1位客户", count.getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("李女士", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        row.itemView.findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EopCustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7002", next.getStringExtra("orderId"));
    }
}
