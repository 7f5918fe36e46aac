package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * HC's 选择活动 (from PublishHouseSceneActivity): the city's activities
 * (cms/yywPublish/queryYywDataLike.do) are listed and the picked one goes back with its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ShakingRoomHuoDongtActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePickedActivityGoesBack() throws Exception {
        // hc_cloud's 抖房 (it is verified and has posted), its 发布, then 选择活动
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        DoufangShowListActivity records = HcLogin.open(DoufangShowListActivity.class, HcLogin.icon(home, "抖房"));
        HSession.tap(records.findViewById(R.id.ll_header_right));
        PublishHouseSceneActivity publish = HcLogin.open(PublishHouseSceneActivity.class, HcLogin.next(records));
        PublishHouseSceneActivityTest.row(publish, R.id.rl_choose_activity);
        ShakingRoomHuoDongtActivity activity = HcLogin.open(ShakingRoomHuoDongtActivity.class, HcLogin.next(publish));
        ListView list = (ListView) activity.findViewById(R.id.lv_df_activity);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals("看房摇一摇", picked.getStringExtra("activityName"));
        assertEquals("7301", picked.getStringExtra("activityId"));
    }
}
