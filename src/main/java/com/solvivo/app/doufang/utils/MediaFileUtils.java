/*
 * Saves bitmaps as JPEG files, finds the newest photo in the media store, and hands out time-named
 * file paths inside a camera cache folder under external storage. Each new...Path call first makes
 * sure the folder and its .nomedia marker exist, so files written there are kept out of the
 * gallery's media scan.
 */
package com.solvivo.app.doufang.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFileUtils {

    private static MediaFileUtils instance = null;
    public static final String cameraCachePath = Constants.SD_PATH + Constants.CACHE_DIR_PATH + "/camera_cache";

    public static boolean saveBitmap(Bitmap bitmap, int rotate, File file){
        try {
            Matrix matrix = new Matrix();
            // Rotation is applied through the matrix passed to createBitmap, with filtering on.
            if (rotate != 0){
                matrix.postRotate(rotate);
            }
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // With a rotation the source bitmap is recycled here, so the caller must not draw it
            // afterwards; with no rotation it is left alone.
            if (rotate != 0){
                bitmap.recycle();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                //通过压缩来存盘
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // createBitmap can hand back the source itself when there is nothing to change;
            // recycling only a distinct copy keeps the caller's bitmap usable.
            if (bmp != bitmap) {
                bmp.recycle();
            }
            return true;
        } catch (IOException e) {
            // Only IOException, such as a missing folder, becomes false; other exceptions reach
            // the caller.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存图片
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {

        boolean result = false;

        File myFile = new File(path);
        try {
            // createNewFile returns false for an existing file, so an existing path is left
            // untouched and the method reports false.
            if (myFile.createNewFile()) {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                result = true;
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getLatestPhotoPath(Context context) {
        String[] proj = {MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATE_TAKEN};
        // Sorted by _ID descending, so the first row whose file still exists is taken as the
        // newest photo, and rows whose file is gone are skipped. Returns an empty string when
        // there is no cursor, no row or no existing file.
        String order = MediaStore.Images.ImageColumns._ID + " DESC";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, order);
        if (null == cursor) {
            return "";
        } else if (cursor.getCount() < 1) {
            cursor.close();
            return "";
        } else {
            while (cursor.moveToNext()) {
                int dataIdx = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                String filePath = cursor.getString(dataIdx);
                File f = new File(filePath);
                if (f.exists()) {
                    String result = f.getPath();
                    System.out.println("f.getPath() = " + f.getPath());
                    cursor.close();
                    return result;
                }
            }
        }
        cursor.close();
        return "";
    }

    private static String prepareCacheDir() {
        File cache_dir = new File(cameraCachePath);
        if (!cache_dir.exists()) {
            // mkdir makes only the last level, so the folders above it must already exist; the
            // path is returned even if creation fails.
            cache_dir.mkdir();
        }

        File nomedia = new File(cache_dir, ".nomedia");
        nomedia.exists();
        nomedia.isFile();
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache_dir.getAbsolutePath();
    }

    public static String newImageFilePath() {
        // Named by the current millisecond, so two calls in the same millisecond return the same
        // path.
        return prepareCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
    }

    public static String newVideoFilePath() {
        return prepareCacheDir() + "/" + System.currentTimeMillis() + ".mp4";
    }

    public static String newVideoThumbnailPath() {
        return prepareCacheDir() + "/" + System.currentTimeMillis() + "video_thumbnail.jpg";
    }
}
