package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ADNewOrderListEntity;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's ad order picker (ad home's headline → 选择): the customer's ad orders (product 55) come from
 * api/display/pagedList with their service state; picking one makes it the ad home's current order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ADOrderListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forgetTheChoice() {
        ADHomeActivity.currentOrder = null;
    }

    @Test
    public void theAdOrdersAreListedAndThePickedOneBecomesCurrent() throws Exception {
        // hc_cloud's company runs one ad order and has one not yet started; the ad home makes the running one current
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        ADHomeActivity ads = HcLogin.open(ADHomeActivity.class, HcLogin.icon(home, "广告投放"));
        HcLogin.waitFor(() -> ADHomeActivity.currentOrder != null);
        HSession.tap(ads.findViewById(R.id.ll_headline));
        ADOrderListActivity activity = HcLogin.open(ADOrderListActivity.class, HcLogin.next(ads));
        ListView list = (ListView) activity.findViewById(R.id.lv_ad_order_list);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("合作中", ((TextView) first.findViewById(R.id.tv_cd_genjin)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("未开始", ((TextView) second.findViewById(R.id.tv_cd_genjin)).getText().toString());
        assertEquals("2030-03-01-2030-05-31", ((TextView) second.findViewById(R.id.tv_cd_genjin_time)).getText().toString());

        list.performItemClick(second, 1, 1);
        assertEquals("AD20270301102", ADHomeActivity.currentOrder.getOrderID());
        assertTrue(activity.isFinishing());
    }
}
