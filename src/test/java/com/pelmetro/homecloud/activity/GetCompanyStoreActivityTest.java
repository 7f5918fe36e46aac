package com.pelmetro.homecloud.activity;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * HC's 选择绑定门店 (PublishHouseSceneActivity's store row, after a login): the account's stores
 * (homeforb/app/getcompanylistbyaccount) are listed and the picked one goes back to the caller; with
 * its type row the content categories (doufang/getTagList) are offered the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class GetCompanyStoreActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Logs in, opens the publishing as PublishHouseSceneActivityTest does and taps that row; the picker it opens. */
    private static GetCompanyStoreActivity open(int row) {
        PublishHouseSceneActivity publish = PublishHouseSceneActivityTest.publish(PublishHouseSceneActivityTest.records());
        shadowOf(publish).clearNextStartedActivities();   // the DouFang picker it opens first
        PublishHouseSceneActivityTest.row(publish, row);
        GetCompanyStoreActivity activity = HcLogin.open(GetCompanyStoreActivity.class, HcLogin.next(publish));
        ListView list = (ListView) activity.findViewById(R.id.lv_company_store);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void thePickedStoreGoesBack() throws Exception {
        GetCompanyStoreActivity activity = open(R.id.rl_choose_dianpu);
        ListView list = (ListView) activity.findViewById(R.id.lv_company_store);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        assertEquals("云测试门店", picked.getStringExtra("companyname"));
        assertEquals("821", picked.getStringExtra("companyid"));
        assertEquals("北京", picked.getStringExtra("cityname"));
        assertEquals("1", picked.getStringExtra("cityid"));
    }

    @Test
    public void thePickedTagGoesBack() throws Exception {
        GetCompanyStoreActivity activity = open(R.id.rl_choose_type);
        ListView list = (ListView) activity.findViewById(R.id.lv_company_store);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);

        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("样板间", picked.getStringExtra("tagName"));
        assertEquals("3", picked.getStringExtra("tagId"));
    }
}
