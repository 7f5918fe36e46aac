package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** HC's customer list (home page's customer entry): customers and the filter bar come from /homeforb/app/open/orderlist/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class NewCustomerListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void customersAreListedAndOneOpensItsDetails() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as HomeMainActivity.jumpToHos builds it for a consultant
        Intent intent = new Intent().putExtra("flag", -1).putExtra("tag", 0);
        NewCustomerListActivity activity = Robolectric.buildActivity(NewCustomerListActivity.class, intent).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_customer);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("客户数：2", ((TextView) activity.findViewById(R.id.tv_customer_total)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select).getVisibility());

        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.rl_customer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EopCustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8002", next.getStringExtra("orderId"));
        assertEquals("60002", next.getStringExtra("soufunid"));
    }
}
