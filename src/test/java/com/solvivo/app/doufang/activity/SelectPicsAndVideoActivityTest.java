package com.solvivo.app.doufang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.utils.ImageCacheManager;
import com.solvivo.home.HSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The capture screen's album button opens SelectPicsAndVideoActivity; it lists the gallery's
 * pictures, and the pictures checked there go back as "pics" (their DFImageItems) with the done button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SelectPicsAndVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static String[] picturePaths;

    /** While set, the gallery takes its time to answer, as a large one does. */
    public static volatile boolean slow;

    /** The gallery: two pictures, no videos. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            while (slow) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < picturePaths.length; i++) {
                    cursor.addRow(new Object[]{String.valueOf(i + 1), picturePaths[i]});
                }
            }
            return cursor;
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

    @Test
    public void checkedPicturesGoBackToTheCaptureScreen() throws Exception {
        File a = folder.newFile("a.jpg");
        File b = folder.newFile("b.jpg");
        picturePaths = new String[]{a.getAbsolutePath(), b.getAbsolutePath()};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ImageCacheManager.getInstance().reset();

        // As DouFangHomeActivity's album button builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicsAndVideoActivity.class);
        intent.putExtra("PIC_NUM", 9);
        intent.putExtra("maxVideoTime", 30);
        intent.putExtra("minVideoTime", 3);
        ActivityController<SelectPicsAndVideoActivity> controller = Robolectric.buildActivity(SelectPicsAndVideoActivity.class, intent).setup();
        SelectPicsAndVideoActivity picker = controller.get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_image);

        long deadline = System.currentTimeMillis() + 30000;
        while ((grid.getAdapter().getItemCount() == 0 || grid.findViewHolderForAdapterPosition(0) == null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());

        // The newest picture comes first; check it and confirm.
        HSession.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_check));
        HSession.tap(picker.findViewById(R.id.tv_img_des));

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<DFImageItem> pics = (ArrayList<DFImageItem>) shadow.getResultIntent().getSerializableExtra("pics");
        assertNotNull(pics);
        assertEquals(1, pics.size());
        assertEquals(b.getAbsolutePath(), pics.get(0).path);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerOpenedAgainWhileTheGalleryIsScannedListsIt() throws Exception {
        picturePaths = new String[]{folder.newFile("a.jpg").getAbsolutePath()};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ImageCacheManager.getInstance().reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicsAndVideoActivity.class);
        intent.putExtra("PIC_NUM", 9);
        SelectPicsAndVideoActivity picker;
        slow = true;
        try {
            // The album button, back before the gallery is listed, and the album button again.
            SelectPicsAndVideoActivity first = Robolectric.buildActivity(SelectPicsAndVideoActivity.class, intent).setup().get();
            HSession.tap(first.findViewById(R.id.btn_pre_back));
            picker = Robolectric.buildActivity(SelectPicsAndVideoActivity.class, intent).setup().get();
        } finally {
            slow = false;
        }
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_image);
        long deadline = System.currentTimeMillis() + 10000;
        while (grid.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
