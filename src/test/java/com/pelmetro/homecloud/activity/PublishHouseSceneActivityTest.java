package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.app.doufang.entity.DFImageItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * HC's DouFang publishing (发布 on the user's 发布记录, after a login): a video picked in the DouFang
 * picker is uploaded to the video service (BaiduFileUpLoadTask, POST /v1/media) and its media id is
 * published with the chosen store and tag (addvideoinfo.aspx); pictures are uploaded, their text is
 * checked against the word list (getContentBadWords.php) and the post (doufang/addDouFang) shows in
 * the user's 发布记录.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PublishHouseSceneActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StandInServer.start();
    }

    /** Taps 发布 on the user's 发布记录 (as the home page's 抖房 opens them): the publishing it opens. */
    private static PublishHouseSceneActivity publish(DoufangShowListActivity records) {
        records.findViewById(R.id.ll_header_right).performClick();
        return Robolectric.buildActivity(PublishHouseSceneActivity.class, HcLogin.next(records)).setup().get();
    }

    private static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aPickedVideoIsUploadedAndPublished() throws Exception {
        HcLogin.login();
        File video = File.createTempFile("doufang", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }

        PublishHouseSceneActivity activity = publish(Robolectric.buildActivity(DoufangShowListActivity.class).setup().get());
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
        assertTrue(store.contains("\"bid\":\"40001\""));
    }

    @Test
    public void picturesWithCleanTextGoToThePublishedRecords() throws Exception {
        HcLogin.login("hc_df", "hc_df123");
        File photo = File.createTempFile("doufang", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        DFImageItem picked = new DFImageItem();
        picked.path = photo.getAbsolutePath();
        ArrayList<DFImageItem> pictures = new ArrayList<DFImageItem>();
        pictures.add(picked);

        ActivityController<DoufangShowListActivity> records = Robolectric.buildActivity(DoufangShowListActivity.class).setup();
        PublishHouseSceneActivity activity = publish(records.get());
        answer(activity, new Intent().putExtra("picturespath", pictures));      // DouFang picker
        activity.findViewById(R.id.rl_choose_dianpu).performClick();
        answer(activity, new Intent().putExtra("companyname", "测试门店").putExtra("companyid", "801")
                .putExtra("cityname", "北京").putExtra("cityid", "1"));
        activity.findViewById(R.id.rl_choose_type).performClick();
        answer(activity, new Intent().putExtra("tagName", "样板间").putExtra("tagId", "3"));

        // a text with a word of the list (getContentBadWords.php) is refused
        EditText text = (EditText) activity.findViewById(R.id.et_content);
        text.setText("全城最便宜的样板间");
        activity.findViewById(R.id.bt_publish_df).performClick();
        for (int i = 0; i < 200 && !"内容含有违禁词：最便宜".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("内容含有违禁词：最便宜", ShadowToast.getTextOfLatestToast());

        // a clean text is published (doufang/addDouFang)
        text.setText("样板间新拍实景图");
        activity.findViewById(R.id.bt_publish_df).performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue("not published: " + ShadowToast.getTextOfLatestToast(), done instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // back on 发布记录, which reload on resume (doufang/getDouFangByMySelfList): the post with its picture
        records.pause().resume();
        ListView list = (ListView) records.get().findViewById(R.id.lv_doufang);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("样板间新拍实景图", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, ((GridView) row.findViewById(R.id.mygridview)).getAdapter().getCount());
    }
}
