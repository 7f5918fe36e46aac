package com.pelmetro.homecloud.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.Surface;

import com.pelmetro.homecloud.SolviVoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照/录像工具：保存路径、照片按角度转正后保存、缩略图保存、视频时长，以及相机预览方向与尺寸的选择
 */
public class CameraUtil {

    private static CameraUtil instance;

    public static CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /** 拍摄文件目录(SD卡不可用时为应用缓存目录) */
    private static File getCameraDir() {
        File dir;
        if (Utils.checkSDCardPresent()) {
            dir = new File(Environment.getExternalStorageDirectory(), "Solvivo_home/camera");
        } else {
            dir = new File(SolviVoApplication.getSelf().getCacheDir(), "camera");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 新照片的保存路径 */
    public static String getPicSavePath() {
        return new File(getCameraDir(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** 新视频的保存路径 */
    public static String getVideoSavePath() {
        return new File(getCameraDir(), "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /** 新视频缩略图的保存路径 */
    public static String getVideoThumbnailSavePath() {
        return new File(getCameraDir(), "THUMB_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** 把相机回传的 jpeg 数据旋转 rotateDegree 度后写入 file */
    public static void saveToFile(byte[] data, int rotateDegree, File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        if (rotateDegree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /** 以 jpeg 写入 path，成功返回 true */
    public static boolean saveJpgToPath(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 媒体文件时长(毫秒)，读不出时为 0 */
    public static int getMediaLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 按屏幕方向与相机安装角度设置预览方向(前置摄像头做镜像补偿) */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /** 宽高比为 ratio 的最大尺寸；没有这样的尺寸时为最大的一个 */
    public Camera.Size getMaxPropSizeForHeight(List<Camera.Size> sizes, double ratio) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            if (largest == null || s.height > largest.height) {
                largest = s;
            }
            if (equalRate(s, ratio) && (best == null || s.height > best.height)) {
                best = s;
            }
        }
        return best != null ? best : largest;
    }

    /** 宽高比为 ratio、高不小于 minHeight 的最小尺寸；没有时为宽高比相符的最大尺寸 */
    public Camera.Size getPropSizeForHeight(List<Camera.Size> sizes, int minHeight, double ratio) {
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (equalRate(s, ratio) && s.height >= minHeight && (best == null || s.height < best.height)) {
                best = s;
            }
        }
        return best != null ? best : getMaxPropSizeForHeight(sizes, ratio);
    }

    private boolean equalRate(Camera.Size s, double rate) {
        double r = (double) s.width / (double) s.height;
        return Math.abs(r - rate) <= 0.03;
    }
}
