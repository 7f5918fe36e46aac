package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * HC's 选择绑定门店 (PublishHouseSceneActivity opens it with type "store"): the account's stores
 * (homeforb/app/getcompanylistbyaccount) are listed and the picked one goes back to the caller; with
 * type "tag" the content categories (doufang/getTagList) are offered the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class GetCompanyStoreActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePickedStoreGoesBack() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        SolviVoApplication.getSelf().setUserInfo(user);
        Intent intent = new Intent().putExtra("type", "store");
        GetCompanyStoreActivity activity = Robolectric.buildActivity(GetCompanyStoreActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_company_store);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        assertEquals("抖房测试门店", picked.getStringExtra("companyname"));
        assertEquals("811", picked.getStringExtra("companyid"));
        assertEquals("北京", picked.getStringExtra("cityname"));
        assertEquals("1", picked.getStringExtra("cityid"));
    }

    @Test
    public void thePickedTagGoesBack() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        SolviVoApplication.getSelf().setUserInfo(user);
        // PublishHouseSceneActivity's 选择内容类别 (doufang/getTagList)
        GetCompanyStoreActivity activity = Robolectric.buildActivity(GetCompanyStoreActivity.class,
                new Intent().putExtra("type", "tag")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_company_store);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);

        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("样板间", picked.getStringExtra("tagName"));
        assertEquals("3", picked.getStringExtra("tagId"));
    }
}
