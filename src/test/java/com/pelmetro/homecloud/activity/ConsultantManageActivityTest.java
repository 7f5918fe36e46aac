package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * HC's 置业顾问 (the home grid's code 4005 opens ConsultantActivity, a ConsultantManageActivity), after
 * hc_test's login: the project's consultants from xft/Zygw/List are listed with name, phone and project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ConsultantManageActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theProjectsConsultantsAreListed() throws Exception {
        HcLogin.login();
        // as HomeActivity opens the grid item
        Intent intent = new Intent().putExtra("title", "置业顾问");
        // opened by Intent: only HomeActivity and ProjectHomeActivity open it, and nothing reachable from the login opens those
        ConsultantActivity activity = Robolectric.buildActivity(ConsultantActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_customer_list);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        ViewGroup row = (ViewGroup) holder.itemView;
        assertEquals("顾问小林", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("13900000191", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("顾问测试楼盘", ((TextView) row.getChildAt(2)).getText().toString());
    }
}
