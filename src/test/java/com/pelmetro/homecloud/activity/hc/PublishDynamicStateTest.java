package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fang.transaction.activity.SolviVoBrowserActivity;
import standin.StandInServer;

/**
 * HC's free post (dynamic list → 发布 → 自由发布): 发布 sends the title and content to
 * threeclouds/insert.do; 确定 on the review notice closes the screen, and 我的动态 (发布's other entry)
 * lists the post under review among the customer's posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class PublishDynamicStateTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void thePostIsSentForReview() throws Exception {
        // hc_jcb (customer 40091, verified) has no posts: the list holds only what it publishes
        SolviVoBrowserActivity dynamics = DynamicStateListActivityTest.dynamics("hc_jcb", "hc_jcb123");
        PublishDynamicState activity = HcLogin.open(PublishDynamicState.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_free));
        ((EditText) activity.findViewById(R.id.et_title)).setText("冬季样板间开放");
        ((EditText) activity.findViewById(R.id.et_content)).setText("欢迎到店参观");
        HSession.tap(activity.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("no review notice: " + notice, notice instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // 我的动态 lists the post among the customer's posts, under review (threeclouds/list.do)
        DynamicStateListActivity list = HcLogin.open(DynamicStateListActivity.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_my));
        ListView posts = (ListView) list.findViewById(R.id.lv_dtlb);
        HcLogin.waitFor(() -> posts.getAdapter() != null);
        assertEquals(1, posts.getAdapter().getCount());
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("冬季样板间开放", ((TextView) row.findViewById(R.id.tv_dt_title)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_sh_state)).getText().toString());
    }

    /** A photo picked from Downloads (a document id that is no number) is turned down with a hint, not a crash. */
    @Test
    public void aPhotoPickedFromDownloadsIsTurnedDownWithAHint() throws Exception {
        SolviVoBrowserActivity dynamics = DynamicStateListActivityTest.dynamics("hc_jcb", "hc_jcb123");
        PublishDynamicState activity = HcLogin.open(PublishDynamicState.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_free));
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        downloads.providerInfo.packageName = "com.android.providers.downloads";
        downloads.providerInfo.name = "DownloadStorageProvider";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);

        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowToast.reset();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:1000")));
        assertEquals("图片格式不正确!", ShadowToast.getTextOfLatestToast());
    }

    /** After × on a picked photo, a photo that cannot be read (gone from the phone) is turned down, and nothing is sent. */
    @Test
    public void anUnreadablePhotoIsTurnedDownAfterTheFirstIsDeleted() throws Exception {
        SolviVoBrowserActivity dynamics = DynamicStateListActivityTest.dynamics("hc_jcb", "hc_jcb123");
        PublishDynamicState activity = HcLogin.open(PublishDynamicState.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_free));
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[1024]);
        }
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        HcLogin.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在上传图片... is done
        activity.findViewById(R.id.iv_delete).performClick();

        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowToast.reset();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg"))));
        assertFalse(activity.findViewById(R.id.iv_delete).isShown());
        assertEquals("图片读取失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** A phone whose memory holds a picture of over 1 MB only at a sample rate of 3 or more; it notes each rate tried. */
    @Implements(BitmapFactory.class)
    public static class ScarceMemory extends ShadowBitmapFactory {
        public static final List<Integer> rates = new ArrayList<>();

        /** A picture of 1.5 MB, over the limit above which this phone runs short. */
        public static File largePhoto(File dir, String name) throws IOException {
            File photo = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[1536 * 1024]);
            }
            return photo;
        }

        @Implementation
        protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
            if (options != null && !options.inJustDecodeBounds && new File(pathName).length() > 1024 * 1024) {
                rates.add(options.inSampleSize);
                assertTrue("decoded again and again at the rates " + rates, rates.size() < 10);
                if (options.inSampleSize < 3) {
                    throw new OutOfMemoryError();
                }
            }
            return ShadowBitmapFactory.decodeFile(pathName, options);
        }
    }

    /** A 1.5 MB album photo that runs out of memory at its first rate (2) is decoded at the next one and taken. */
    @Test
    @Config(shadows = ScarceMemory.class)
    public void aLargeAlbumPhotoIsDecodedAtARaisedRate() throws Exception {
        ScarceMemory.rates.clear();
        SolviVoBrowserActivity dynamics = DynamicStateListActivityTest.dynamics("hc_jcb", "hc_jcb123");
        PublishDynamicState activity = HcLogin.open(PublishDynamicState.class,
                DynamicStateListActivityTest.dynamicMenu(dynamics, R.id.tv_free));
        File photo = ScarceMemory.largePhoto(activity.getCacheDir(), "photo.jpg");
        activity.findViewById(R.id.iv_item).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Thread.sleep(5); // the pick takes a moment: its copy is not named (by the millisecond) as the temp file
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Arrays.asList(2, 3), ScarceMemory.rates);
        assertTrue(activity.findViewById(R.id.iv_delete).isShown());
    }
}
