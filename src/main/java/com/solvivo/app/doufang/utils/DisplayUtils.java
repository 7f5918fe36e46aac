/*
 * Static helpers for files, media thumbnails, screen metrics, theme lookups, preferences, app and
 * network state, and toasts. The two theme maps are built lazily on first lookup and share the
 * same eleven keys. Most methods stand alone, except that isLowStorage shows its message through
 * showCenterToast.
 */
package com.solvivo.app.doufang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvivo.app.doufang.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayUtils {

    public static boolean fileExists(String path) {
        // Any exception while checking is swallowed and reported as false, including the one the
        // File constructor throws for a null path.
        boolean result = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                result = true;
            }
        }catch (Exception ex) {

        }
        return result;
    }

    public static String createVideoThumbnail(String path) {
        // A fresh output path is taken before decoding. When no frame can be extracted, the method
        // returns an empty string instead of that path, so callers should test for empty.
        String outPath = MediaFileUtils.newVideoThumbnailPath();
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, Constants.THUMB_TYPE);
        if (bitmap != null) {
            MediaFileUtils.saveBitmapToPath(bitmap, outPath);
        }else {
            outPath = "";
        }
        return outPath;
    }

    public static String getTimeStamp(){
        // Produces 14 digits, year through second, in local time. Stamps from the same second are
        // equal, and the text sorts in time order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timeStamp = formatter.format(curDate);
        return timeStamp;
    }

    /**
     * Returns the default display's height in pixels as reported by getMetrics; getScreenWidth
     * does the same for the width.
     */
    public static int getScreenHeight(Context pContext) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) pContext.getSystemService(pContext.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    public static int getScreenWidth(Context pContext) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) pContext.getSystemService(pContext.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * dp to px
     * @param context
     * @param dpValue dp值
     * @return px值
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: at density
        // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Walks down ContextWrapper base contexts recursively until it reaches an Activity. It returns
     * null for null input or when the chain ends at a context that is neither an Activity nor a
     * wrapper.
     */
    public static Activity getActivity(Context context) {
        Activity activity = null;
        if (context == null) {
            activity = null;
        } else if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            activity = getActivity(((ContextWrapper) context).getBaseContext());
        } else {
            activity = null;
        }
        return activity;
    }

    /**
     * Filled lazily by initThemeNames; maps theme keys to Chinese display names.
     */
    public static Map<String, String> themeNames;
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static String wifiType = "wifi";
    public static String ctNetType = "ctnet";
    public static String ctWapType = "ctwap";
    public static String cmNetType = "cmnet";
    public static String cmWapType = "cmwap";
    public static String uniNetType = "uninet";
    public static String uniWapType = "uniwap";

    public static void initThemeNames() {
        themeNames = new HashMap<>();
        themeNames.put("None", "正常");
        themeNames.put("Sage", "明快");
        themeNames.put("Maid", "少女时代");
        themeNames.put("Mace", "锐利");
        themeNames.put("Lace", "蕾丝");
        themeNames.put("Mall", "时尚");
        themeNames.put("Sap", "元气");
        themeNames.put("Sara", "调皮");
        themeNames.put("Pinky", "草莓薄荷");
        themeNames.put("Sweet", "粉嫩");
        themeNames.put("Fresh", "清爽");
    }

    /**
     * Builds the map on first use; an unknown key returns null.
     */
    public static String getThemeName(String key) {
        if (themeNames == null) {
            initThemeNames();
        }
        return themeNames.get(key);
    }

    public static Map<String, Integer> themeIcons;

    public static void initThemeIcons() {
        themeIcons = new HashMap<>();
        themeIcons.put("None", R.drawable.df_none);
        themeIcons.put("Sage", R.drawable.df_sage);
        themeIcons.put("Maid", R.drawable.df_maid);
        themeIcons.put("Mace", R.drawable.df_mace);
        themeIcons.put("Lace", R.drawable.df_lace);
        themeIcons.put("Mall", R.drawable.df_mall);
        themeIcons.put("Sap", R.drawable.df_sap);
        themeIcons.put("Sara", R.drawable.df_sara);
        themeIcons.put("Pinky", R.drawable.df_pinky);
        themeIcons.put("Sweet", R.drawable.df_sweet);
        themeIcons.put("Fresh", R.drawable.df_fresh);
    }


    /**
     * The key must be one of the eleven registered names. An unknown key yields null, which cannot
     * unbox to int and throws NullPointerException.
     */
    public static int getThemeIcon(String key) {
        if (themeIcons == null) {
            initThemeIcons();
        }
        return themeIcons.get(key);
    }

    public static int getCurrentDevice(Context context) {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 1 when no device has been stored yet.
        return perferences.getInt("currentDevice", 1);
    }

    public static void setCurrentDevice(Context context, int device) {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putInt("currentDevice", device);
        // commit writes synchronously and blocks until the preference file is saved.
        editor.commit();
    }

    public static void deleteFile(String filePath) {
        // Null or empty paths are ignored. The result of delete is not reported, so a failed
        // deletion goes unnoticed by the caller.
        if (filePath == null || filePath.isEmpty()) return;
        File file = new File(filePath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Scans running processes for the one named after this package. It reports background only
     * when that process's importance is exactly IMPORTANCE_BACKGROUND; any other importance, or no
     * matching process, gives false.
     */
    public static boolean isAppInBackground(final Context context) {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isInBackground = true;

                    Log.i("后台", processInfo.processName);
                } else {
                    isInBackground = false;
                    Log.i("前台", processInfo.processName);

                }
                // Only the first process with a matching name is considered.
                break;
            }
        }
        return isInBackground;
    }

    public static void showCenterToast(Context context,String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // Centers the toast with zero offsets instead of the default placement near the bottom.
        toast.setGravity(Gravity.CENTER, 0 , 0);
        toast.show();
    }

    // -1: no network, 0: wifi, 1: mobile, 2: 2G
    public static final int getNetworkType2(Context context) {
        NetworkInfo info;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        if (connMgr == null) {
            return -1;
        }
        info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // Wi-Fi is checked before the telephony type, so a Wi-Fi connection gives 0 even when
            // a mobile radio is also present.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 0;
            }
            TelephonyManager telphoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Classifies by the telephony radio type rather than by the active network. GPRS, CDMA
            // and EDGE map to 2; every other type, including unknown, maps to 1.
            switch (telphoneManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return 2;
                default:
                    return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * True when the path names a video file by its extension.
     */
    public static boolean isVideoFile(String path) {
        if (path == null) return false;
        // Lower-casing makes the test case-insensitive, so a name ending in .MP4 matches. Only the
        // extension is checked, not the content.
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")
                || lower.endsWith(".avi") || lower.endsWith(".mkv") || lower.endsWith(".wmv")
                || lower.endsWith(".flv") || lower.endsWith(".m4v") || lower.endsWith(".ts");
    }

    /**
     * True when the external storage has less than 50 MB free, too little to record a clip; a
     * toast tells the user.
     */
    public static boolean isLowStorage(Context context) {
        long free = new File(Constants.SD_PATH).getUsableSpace();
        // 50L * 1024 * 1024 is 52,428,800 bytes of space usable on the Constants.SD_PATH volume. A
        // low result also shows a centered toast as a side effect.
        if (free < 50L * 1024 * 1024) {
            showCenterToast(context, "存储空间不足");
            return true;
        }
        return false;
    }
}
