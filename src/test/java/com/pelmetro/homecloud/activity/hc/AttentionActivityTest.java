package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.Utils;
import com.solvivo.home.HSession;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** HC's followed customers (customer list's 我的关注): the orders from AttentionOrderList are listed and a row opens the customer's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AttentionActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * A fresh app has had no tap yet: Robolectric keeps Utils' time of the last tap from earlier tests, on a clock
     * that starts anew each test, so the row's tap (Utils.isFastDoubleClick) could count as a double tap.
     */
    @Before
    public void noTapYet() throws Exception {
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @Test
    public void followedOrdersAreListedAndOneOpens() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HSession.tap(customers.findViewById(R.id.iv_attension));
        AttentionActivity activity = HcLogin.open(AttentionActivity.class, HcLogin.next(customers));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("关注业主甲", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());

        row.itemView.findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EopCustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8101", next.getStringExtra("orderId"));
    }
}
