package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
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
 * HC's 顾问绑定 (from 顾问管理's add button), after hc_test's login: the binding QR code's project
 * (xft/Zygw/QRCodeForApp) is shown, and 绑定记录 opens the record screen, which lists the bound consultants
 * (xft/Zygw/BindRecord).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ConsultantBindingActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theBindingCodeAndTheBindRecordsAreShown() throws Exception {
        HcLogin.login();
        // opened by Intent: only ConsultantManageActivity and ConsultantSettingActivity open it, which nothing reachable from the login opens
        ConsultantBindingActivity binding = Robolectric.buildActivity(ConsultantBindingActivity.class, new Intent()).setup().get();
        final TextView project = (TextView) binding.findViewById(R.id.tv_project_name);
        HcLogin.waitFor(() -> "顾问测试楼盘".equals(project.getText().toString()));

        HSession.tap(binding.findViewById(R.id.tv_bind_record));
        Intent open = shadowOf(binding).getNextStartedActivity();
        assertEquals(ConsultantBindingRecordActivity.class.getName(), open.getComponent().getClassName());
        ConsultantBindingRecordActivity records = Robolectric.buildActivity(ConsultantBindingRecordActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_customer_list);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        ViewGroup row = (ViewGroup) holder.itemView;
        assertEquals("顾问小周", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("2026-12-03 09:30:00", ((TextView) row.getChildAt(2)).getText().toString());
    }
}
