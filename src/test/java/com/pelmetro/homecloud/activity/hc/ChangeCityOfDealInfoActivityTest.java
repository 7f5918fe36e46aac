package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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
 * HC's city picker of the deal data (ChangeCityOfDealInfoActivity, which nothing in the tree
 * starts): the cities with new-house deal data come from getCitysListWithTransactionData, and the
 * tapped one goes back as cityName.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChangeCityOfDealInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCitiesAreListedAndTheTappedOneReturns() {
        HcLogin.login();
        // nothing in the tree opens ChangeCityOfDealInfoActivity: opened by Intent
        ChangeCityOfDealInfoActivity activity = Robolectric.buildActivity(ChangeCityOfDealInfoActivity.class,
                new Intent()).setup().get();
        ListView cities = (ListView) activity.findViewById(R.id.lv_city);
        HcLogin.waitFor(() -> cities.getAdapter() != null);
        // the cities of the new-house (xf) deal records: 北京, 上海, 广州 (天津's are second-hand)
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("上海", cities.getAdapter().getItem(1));
        assertEquals("广州", cities.getAdapter().getItem(2));
        cities.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("广州", shadowOf(activity).getResultIntent().getStringExtra("cityName"));
    }
}
