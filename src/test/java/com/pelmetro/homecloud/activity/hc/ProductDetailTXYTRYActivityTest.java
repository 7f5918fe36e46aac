package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
 * HC's 天下潜客 trial page (ProductDetailTXYTRYActivity, which nothing in the tree starts): for a
 * logged-in user the versions sold in the user's city come from product/findByProductAndCity; the
 * trial version is kept apart and the others are listed with their price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ProductDetailTXYTRYActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theVersionsOfTheUsersCityAreListed() {
        // hc_test's city is 北京
        HcLogin.login();
        // nothing in the tree opens ProductDetailTXYTRYActivity: opened by Intent
        ProductDetailTXYTRYActivity activity = Robolectric.buildActivity(ProductDetailTXYTRYActivity.class,
                new Intent()).setup().get();
        ListView versions = (ListView) activity.findViewById(R.id.lv_version);
        HcLogin.waitFor(() -> versions.getAdapter() != null);
        assertEquals(1, versions.getAdapter().getCount());
        View row = versions.getAdapter().getView(0, null, versions);
        assertEquals("标准版", ((TextView) row.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("800", ((TextView) row.findViewById(R.id.tv_version_price)).getText().toString());
        assertEquals("天下潜客", ((TextView) activity.findViewById(R.id.tv_productNameIndex)).getText().toString());
    }
}
