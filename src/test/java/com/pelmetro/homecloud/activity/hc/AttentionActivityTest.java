package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

/** HC's followed customers (customer list's 我的关注): the orders from AttentionOrderList are listed and a row opens the customer's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AttentionActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void followedOrdersAreListedAndOneOpens() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as NewCustomerListActivity starts it
        AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class,
                new Intent().putExtra("sphone", "")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
