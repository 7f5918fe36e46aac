package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.DoufangShowListActivity;
import com.pelmetro.homecloud.activity.GetCompanyStoreActivity;
import com.pelmetro.homecloud.activity.PublishHouseSceneActivity;
import com.pelmetro.homecloud.activity.PublishHouseSceneActivityTest;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** HC's estate search (PublishHouseSceneActivity's 选择楼盘, once a store is bound): typed words search kfs/esf/extend in the city; a row goes back with its name, code and category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchDFLoupanActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aFoundEstateGoesBackToTheCaller() throws Exception {
        // hc_cloud's 抖房, its 发布, 选择门店 (his store 云测试门店 in 北京), then 选择楼盘
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        DoufangShowListActivity records = HcLogin.open(DoufangShowListActivity.class, HcLogin.icon(home, "抖房"));
        HSession.tap(records.findViewById(R.id.ll_header_right));
        PublishHouseSceneActivity publish = HcLogin.open(PublishHouseSceneActivity.class, HcLogin.next(records));
        PublishHouseSceneActivityTest.row(publish, R.id.rl_choose_dianpu);
        ShadowActivity.IntentForResult storeRequest = shadowOf(publish).getNextStartedActivityForResult();
        GetCompanyStoreActivity stores = HcLogin.open(GetCompanyStoreActivity.class, storeRequest.intent);
        ListView storeList = (ListView) stores.findViewById(R.id.lv_company_store);
        HcLogin.waitFor(() -> storeList.getAdapter().getCount() > 0);
        shadowOf(storeList).performItemClick(0);
        shadowOf(publish).receiveResult(storeRequest.intent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        PublishHouseSceneActivityTest.row(publish, R.id.rl_choose_house);
        ShadowActivity.IntentForResult houseRequest = shadowOf(publish).getNextStartedActivityForResult();
        assertNotNull("选择楼盘 opened nothing: " + ShadowToast.getTextOfLatestToast(), houseRequest);
        SearchDFLoupanActivity activity = HcLogin.open(SearchDFLoupanActivity.class, houseRequest.intent);
        ((EditText) activity.findViewById(R.id.et_community)).setText("望京");
        ListView list = (ListView) activity.findViewById(R.id.lv_match);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        Intent back = shadow.getResultIntent();
        assertEquals("望京新城", back.getStringExtra("projectName"));
        assertEquals("1010502", back.getStringExtra("newcode"));
        assertEquals("10", back.getStringExtra("category"));
        shadowOf(publish).receiveResult(houseRequest.intent, shadow.getResultCode(), back);
        assertEquals("望京新城", ((TextView) publish.findViewById(R.id.tv_house)).getText().toString());
    }

    /** A later search that fails while the server is down leaves no row of the earlier search shown, to be tapped. */
    @Test
    public void aFailedSearchShowsNoGoneRow() throws Exception {
        // 选择楼盘 opens the search for the store's city (the route: aFoundEstateGoesBackToTheCaller)
        HcLogin.login("hc_cloud", "hc_cloud123");
        SearchDFLoupanActivity activity = Robolectric.buildActivity(SearchDFLoupanActivity.class,
                new Intent().putExtra("cityname", "北京")).setup().get();
        EditText words = (EditText) activity.findViewById(R.id.et_community);
        ListView list = (ListView) activity.findViewById(R.id.lv_match);
        words.setText("望京");
        HcLogin.waitFor(() -> list.getChildCount() == 1);
        StandInServer.stopHttp();
        try {
            ShadowToast.reset();
            words.setText("望京新");
            HcLogin.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.restartHttp();
        }
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the next frame
        assertEquals(0, list.getChildCount());
    }
}
