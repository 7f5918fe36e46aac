package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * HC's DouFang publishing (home page's publish entry): a video picked in the DouFang picker is
 * uploaded to the video service (BaiduFileUpLoadTask, POST /v1/media) and its media id is
 * published with the chosen store and tag (addvideoinfo.aspx).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PublishHouseSceneActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StandInServer.start();
    }

    private static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aPickedVideoIsUploadedAndPublished() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "c30001";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        File video = File.createTempFile("doufang", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }

        PublishHouseSceneActivity activity = Robolectric.buildActivity(PublishHouseSceneActivity.class, new Intent()).setup().get();
        answer(activity, new Intent().putExtra("videopath", video.getAbsolutePath()));      // DouFang picker
        activity.findViewById(R.id.rl_choose_dianpu).performClick();
        answer(activity, new Intent().putExtra("companyname", "测试门店").putExtra("companyid", "801")
                .putExtra("cityname", "北京").putExtra("cityid", "1"));
        activity.findViewById(R.id.rl_choose_type).performClick();
        answer(activity, new Intent().putExtra("tagName", "样板间").putExtra("tagId", "3"));

        activity.findViewById(R.id.bt_publish_df).performClick();
        String store = "";
        for (int i = 0; i < 200 && !store.contains("mda-"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            store = new String(new URL(base + "/standin/store/hc_doufang").openStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue("no video published: " + store, store.contains("\"videoid\":\"mda-"));
        assertTrue(store.contains("\"shopid\":\"801\""));
        assertTrue(store.contains("\"bid\":\"c30001\""));
    }
}
