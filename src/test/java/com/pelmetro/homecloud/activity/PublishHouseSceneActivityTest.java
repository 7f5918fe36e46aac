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
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.solvivo.app.doufang.activity.DouFangHomeActivity;
import com.solvivo.app.doufang.activity.SelectPicsAndVideoActivity;
import com.solvivo.app.doufang.activity.SelectPicsAndVideoActivityTest;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.home.HSession;
import com.solvivo.jc.activity.JcZxbSignTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * HC's DouFang publishing (the home page's 抖房, or 发布 on the 发布记录 it opens for a user with posts): a video picked in the DouFang
 * picker is uploaded to the video service (BaiduFileUpLoadTask, POST /v1/media) and its media id is
 * published with the chosen store and tag (addvideoinfo.aspx); pictures picked from the phone's gallery
 * (the capture screen's 相册, SelectPicsAndVideoActivity) are uploaded, their text is
 * checked against the word list (getContentBadWords.php) and the post (doufang/addDouFang) shows in
 * the user's 发布记录.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class PublishHouseSceneActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Taps the home page's 抖房, which checks for the camera, the microphone and the phone's storage: the screen it opens. */
    private static Intent douFang(HomeMainActivity home) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return HcLogin.icon(home, "抖房");
    }

    /** hc_cloud (verified, with a post) taps 抖房, which opens his 发布记录 (doufang/getDouFangByMySelfList). */
    static DoufangShowListActivity records() {
        return HcLogin.open(DoufangShowListActivity.class, douFang(HcLogin.home("hc_cloud", "hc_cloud123")));
    }

    /** Taps 发布 on the 发布记录: the publishing. */
    static PublishHouseSceneActivity publish(DoufangShowListActivity records) {
        records.findViewById(R.id.ll_header_right).performClick();
        return HcLogin.open(PublishHouseSceneActivity.class, HcLogin.next(records));
    }

    /** A finger on the publishing's row: the page scrolled to it, as under the pictures it lies below the screen, then a tap. */
    public static void row(PublishHouseSceneActivity publish, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        HSession.tap(publish.findViewById(id));
    }

    private static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the post's picture's own pixels
    public void aPickedVideoIsUploadedAndPublished() throws Exception {
        File video = File.createTempFile("doufang", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }

        DoufangShowListActivity records = records();
        ListView list = (ListView) records.findViewById(R.id.lv_doufang);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("样板间实拍", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("测试楼盘", ((TextView) row.findViewById(R.id.tv_fangname)).getText().toString());
        assertTrue(records.findViewById(R.id.ll_no_data).getVisibility() != View.VISIBLE);
        // the post's picture is drawn in its row (not the loading-error placeholder)
        HcLogin.waitFor(() -> JcZxbSignTest.showsPicture((ImageView) ((GridView) list.getChildAt(0).findViewById(R.id.mygridview)).getChildAt(0).findViewById(R.id.iv)));

        PublishHouseSceneActivity activity = publish(records);
        answer(activity, new Intent().putExtra("videopath", video.getAbsolutePath()));      // DouFang picker
        row(activity, R.id.rl_choose_dianpu);
        answer(activity, new Intent().putExtra("companyname", "测试门店").putExtra("companyid", "801")
                .putExtra("cityname", "北京").putExtra("cityid", "1"));
        row(activity, R.id.rl_choose_type);
        answer(activity, new Intent().putExtra("tagName", "样板间").putExtra("tagId", "3"));

        HSession.tap(activity.findViewById(R.id.bt_publish_df));
        HcLogin.waitFor(() -> HcLogin.store("hc_doufang").contains("mda-"));
        String store = HcLogin.store("hc_doufang");
        assertTrue("no video published: " + store, store.contains("\"videoid\":\"mda-"));
        assertTrue(store.contains("\"shopid\":\"801\""));
        assertTrue(store.contains("\"bid\":\"40061\""));
    }

    @Test
    public void picturesWithCleanTextGoToThePublishedRecords() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_df", "hc_df123");
        String[] photos = new String[2];
        for (int i = 0; i < 2; i++) {
            File photo = File.createTempFile("doufang", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            photos[i] = photo.getAbsolutePath();
        }
        SelectPicsAndVideoActivityTest.picturePaths = photos;      // the phone's gallery
        Robolectric.setupContentProvider(SelectPicsAndVideoActivityTest.Gallery.class, MediaStore.AUTHORITY);

        // hc_df (verified) has no post yet: 抖房 opens the publishing, which opens the capture screen; its 相册 the picker
        PublishHouseSceneActivity activity = HcLogin.open(PublishHouseSceneActivity.class, douFang(home));
        ShadowActivity.IntentForResult capturing = shadowOf(activity).getNextStartedActivityForResult();
        DouFangHomeActivity capture = HcLogin.open(DouFangHomeActivity.class, capturing.intent);
        HSession.tap(capture.findViewById(R.id.ll_selectalbum));
        ShadowActivity.IntentForResult picking = shadowOf(capture).getNextStartedActivityForResult();
        SelectPicsAndVideoActivity picker = HcLogin.open(SelectPicsAndVideoActivity.class, picking.intent);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_image);
        for (int i = 0; i < 2; i++) {
            int at = i;
            HcLogin.waitFor(() -> grid.findViewHolderForAdapterPosition(at) != null);
            HSession.tap(grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.rl_check));
        }
        HSession.tap(picker.findViewById(R.id.tv_img_des));      // 完成(2/9)
        shadowOf(capture).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(activity).receiveResult(capturing.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        // the two pictures (the newest first) in the publishing's grid, then its add tile
        GridView pictures = (GridView) activity.findViewById(R.id.gv_select_pic);
        assertEquals(3, pictures.getAdapter().getCount());
        assertEquals(photos[1], ((DFImageItem) pictures.getAdapter().getItem(0)).path);
        assertEquals(photos[0], ((DFImageItem) pictures.getAdapter().getItem(1)).path);
        row(activity, R.id.rl_choose_dianpu);
        answer(activity, new Intent().putExtra("companyname", "测试门店").putExtra("companyid", "801")
                .putExtra("cityname", "北京").putExtra("cityid", "1"));
        row(activity, R.id.rl_choose_type);
        answer(activity, new Intent().putExtra("tagName", "样板间").putExtra("tagId", "3"));

        // a text under five characters is refused
        EditText text = (EditText) activity.findViewById(R.id.et_content);
        text.setText("实拍图");
        HSession.tap(activity.findViewById(R.id.bt_publish_df));
        assertEquals("发布内容不能少于5个字", ShadowToast.getTextOfLatestToast());

        // a text with a word of the list (getContentBadWords.php) is refused
        text.setText("全城最便宜的样板间");
        HSession.tap(activity.findViewById(R.id.bt_publish_df));
        HcLogin.waitFor(() -> "内容含有违禁词：最便宜".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("内容含有违禁词：最便宜", ShadowToast.getTextOfLatestToast());

        // a clean text is published (doufang/addDouFang)
        text.setText("样板间新拍实景图");
        activity.findViewById(R.id.bt_publish_df).performClick();
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue("not published: " + ShadowToast.getTextOfLatestToast(), done instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // 抖房 tapped again opens 发布记录 (doufang/getDouFangByMySelfList): the post with its picture
        shadowOf(activity).clearNextStartedActivities();   // the pickers the publishing opened
        DoufangShowListActivity records = HcLogin.open(DoufangShowListActivity.class, douFang(home));
        ListView list = (ListView) records.findViewById(R.id.lv_doufang);
        HcLogin.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("样板间新拍实景图", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(2, ((GridView) row.findViewById(R.id.mygridview)).getAdapter().getCount());
    }
}
