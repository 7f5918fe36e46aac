package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's 用户画像 (a row's button of the customer list, after a login): the owner's portrait of that
 * order comes from getHandler_CustomerPortrait; an owner without one gets the failure view and the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class UserHuaxiangActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Logs in, opens the customer list as the home page does and taps 用户画像 on that order's row. */
    private static UserHuaxiangActivity open(String orderId) throws Exception {
        HcLogin.login();
        // as HomeMainActivity.jumpToHos builds it for a consultant
        NewCustomerListActivity customers = Robolectric.buildActivity(NewCustomerListActivity.class,
                new Intent().putExtra("flag", -1).putExtra("tag", 0)).setup().get();
        RecyclerView list = (RecyclerView) customers.findViewById(R.id.rv_customer);
        HcLogin.waitFor(() -> list.getAdapter().getItemCount() > 1);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        Intent portrait = null;
        for (int i = 0; i < adapter.getItemCount() && (portrait == null || !orderId.equals(portrait.getStringExtra("orderId"))); i++) {
            adapter.bindViewHolder(row, i);
            row.itemView.findViewById(R.id.bt_draw).performClick();
            portrait = HcLogin.next(customers);
        }
        ShadowToast.reset();
        UserHuaxiangActivity activity = Robolectric.buildActivity(UserHuaxiangActivity.class, portrait).setup().get();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || text(activity, R.id.zxb_customer_details_phone_num_tv).length() > 0);
        return activity;
    }

    private static String text(UserHuaxiangActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnersPortraitIsShown() throws Exception {
        UserHuaxiangActivity activity = open("8001");
        assertEquals("13900000011", text(activity, R.id.zxb_customer_details_phone_num_tv));
        assertEquals("来源：天下潜客", text(activity, R.id.zxb_customer_details_laiyuan_tv));
        assertEquals("待回访", text(activity, R.id.zxb_customer_details_callstatus_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zxb_customer_details_content_lv).getVisibility());
    }

    @Test
    public void anOwnerWithoutPortraitGetsTheFailureView() throws Exception {
        UserHuaxiangActivity activity = open("8002");
        assertEquals("没有该用户的画像", ShadowToast.getTextOfLatestToast());
        assertEquals("点击屏幕重新加载", text(activity, R.id.zxb_customer_details_nodata));
    }
}
