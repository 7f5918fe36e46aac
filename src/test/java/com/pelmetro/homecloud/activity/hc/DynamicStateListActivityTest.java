package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import fang.transaction.activity.SolviVoBrowserActivity;
import standin.StandInServer;

/**
 * HC's "my posts" (the 动态 tab's 发布 menu → 我的动态, offered to a verified customer on the posts
 * list): the signed-in customer's posts come from the server; a published one opens in the web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class DynamicStateListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Logs the account in and opens the tabs' 动态. */
    static SolviVoBrowserActivity dynamics(String user, String password) {
        MainTabActivity tabs = HcLogin.open(MainTabActivity.class, HcLogin.login(user, password));
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        return HcLogin.open(SolviVoBrowserActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_DYNAMC)).getContentAsIntent());
    }

    /** Taps 动态's 发布 and that entry (R.id.tv_my, R.id.tv_free) of the menu; returns the screen it opens. */
    static Intent dynamicMenu(SolviVoBrowserActivity browser, int entry) {
        browser.findViewById(R.id.iv_publish).performClick();
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return HcLogin.next(browser);
    }

    @Test
    public void ownPostsAreListedAndAPublishedOneOpens() throws Exception {
        // hc_df (customer 40011) is verified (status 3), so the posts list offers 发布
        DynamicStateListActivity activity = HcLogin.open(DynamicStateListActivity.class,
                dynamicMenu(dynamics("hc_df", "hc_df123"), R.id.tv_my));
        ListView list = (ListView) activity.findViewById(R.id.lv_dtlb);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertNotNull("posts never arrived", list.getAdapter());
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);   // under review: no page
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 0, 0);   // published
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/cms/news/1.html", next.getStringExtra("url"));
    }
}
