package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.AblumsListActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.activity.MineActivity;
import com.pelmetro.homecloud.activity.SelectPicturesActivity;
import com.pelmetro.homecloud.SolviVoApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;
import com.solvivo.home.activity.SiteAppointmentActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** HC's feedback (我的 → 客服's popup, SuggestionPopWindow's 投诉建议): the comment and phone go to /interface/storebugs.aspx and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class SuggestionActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCommentIsSubmittedAndTheScreenCloses() throws Exception {
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_suggestion));
        HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_3));
        SuggestionActivity activity = HcLogin.open(SuggestionActivity.class, HcLogin.next(mine));
        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("列表加载太慢");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000003");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_suggestion).performClick();
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的投诉建议已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        String store;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_suggestions").openStream()) {
            store = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(store, store.contains("列表加载太慢") && store.contains("13800000003"));
    }

    /** The phone's picture store: one photo, in the camera's folder. */
    public static class Album extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { "1", "Camera", photo.getName(), photo.getAbsolutePath(), String.valueOf(photo.length()),
                    "320", "240", "1766200000" });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo picked from the album (相册) is taken and sent, and the phone's own photo stays as it was. */
    @Test
    public void anAlbumPhotoIsTakenAndThePhonesPhotoStaysAsItWas() throws Exception {
        Album.photo = new File(SolviVoApplication.getSelf().getCacheDir(), "DCIM_0001.jpg");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", Album.photo);
        byte[] taken = Files.readAllBytes(Album.photo.toPath());
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_suggestion));
        HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_3));
        SuggestionActivity activity = HcLogin.open(SuggestionActivity.class, HcLogin.next(mine));
        HcLogin.tap(activity.findViewById(R.id.addfollow_camera));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // 相册
        ShadowActivity.IntentForResult albums = shadowOf(activity).getNextStartedActivityForResult();
        AblumsListActivity list = HcLogin.open(AblumsListActivity.class, albums.intent);
        GridView folders = (GridView) list.findViewById(R.id.gridview);
        HcLogin.waitFor(() -> folders.getChildCount() > 0);
        HcLogin.tap(folders.getChildAt(0));                                                   // Camera
        ShadowActivity.IntentForResult picking = shadowOf(list).getNextStartedActivityForResult();
        SelectPicturesActivity picker = HcLogin.open(SelectPicturesActivity.class, picking.intent);
        GridView pictures = (GridView) picker.findViewById(R.id.gv_piclist);
        HcLogin.waitFor(() -> pictures.getChildCount() > 0);
        HcLogin.tap(pictures.getChildAt(0).findViewById(R.id.iv_select));
        HcLogin.tap(picker.findViewById(R.id.btn_complete));
        shadowOf(list).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(activity).receiveResult(albums.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        HcLogin.waitFor(() -> activity.findViewById(R.id.sg_del).isShown());
        assertArrayEquals(taken, Files.readAllBytes(Album.photo.toPath()));
    }

    /** A picture taken and then deleted (×) is not sent: the feedback carries only the picture taken after it. */
    @Test
    public void aDeletedPictureIsNotSent() throws Exception {
        Robolectric.setupContentProvider(SiteAppointmentActivityTest.MediaScan.class, MediaStore.AUTHORITY);
        MineActivity mine = HcLogin.mine(HcLogin.login());
        HcLogin.tap(mine.findViewById(R.id.rl_suggestion));
        HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_3));
        SuggestionActivity activity = HcLogin.open(SuggestionActivity.class, HcLogin.next(mine));
        takePhoto(activity);
        HcLogin.tap(activity.findViewById(R.id.sg_del));
        takePhoto(activity);
        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("第一张照片拍错了");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000004");
        HcLogin.tap(activity.findViewById(R.id.btn_suggestion));
        HcLogin.waitFor(activity::isFinishing);

        String sent = null;
        for (JsonElement record : JsonParser.parseString(HcLogin.store("hc_suggestions")).getAsJsonArray()) {
            JsonObject r = record.getAsJsonObject();
            if (r.has("Comment") && "第一张照片拍错了".equals(r.get("Comment").getAsString())) {
                sent = r.get("ImageUrl").getAsString();
            }
        }
        assertTrue("pictures sent: " + sent, sent != null && !sent.isEmpty() && !sent.contains(","));
    }

    /** 拍照 in the picture dialog; the camera writes a photo to the file the screen asked for. */
    private static void takePhoto(SuggestionActivity activity) throws Exception {
        HcLogin.tap(activity.findViewById(R.id.addfollow_camera));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        HcLogin.waitFor(() -> activity.findViewById(R.id.sg_del).isShown());
    }
}
