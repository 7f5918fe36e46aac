/*
 * Shows a share popup for a Share record and sends the chosen target's content through
 * IntentUtils, copies text to the clipboard, or just closes the popup. Callers set the record with
 * setShareInfo and then call shareDetail. shareDetail starts ShareAsycnTask to cache a remote
 * image under a hash-based file name, then builds the popup; its click handler swaps in the cached
 * path once the download has finished. The handler records the tapped target in channel and
 * qrChanel. onResume and onActivityResult later match these against the static isShared flags of
 * WXEntryActivity and BaseUIListener, resetting a flag once it has been used.
 */
package com.pelmetro.homecloud.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.Share;
import com.pelmetro.homecloud.manager.image.BitmapManager;
import com.pelmetro.homecloud.popupwindow.SharePopupWindowNew;
import com.pelmetro.homecloud.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @Description 实现分享的一些实现
 * 
 */
public class ShareRealization {

    /**
     * Created anew on each shareDetail call; each listed button in the click handler dismisses it.
     */
    private SharePopupWindowNew popupWindow;
    private SimpleDateFormat formatter;
    private String time;
    private String groupid;
    private String qrChanel;
    Share shareinfo;
    Activity context;
    int currentFalg;
    String housetype;
    String isFrom;
    private boolean share;
    String newcode;

    /**
     * Only the context is set here; sharetype stays "" and the other fields keep their default
     * null or 0.
     */
    public ShareRealization(Activity context) {
        this.context = context;
    }

    public ShareRealization(Activity context, String housetype,
            int currentFalg, String sharetype) {
        this.context = context;
        this.housetype = housetype;
        this.currentFalg = currentFalg;
        this.sharetype = sharetype;
    }

    public ShareRealization(Activity context, String housetype,
            int currentFalg, String sharetype, String groupid) {
        this.context = context;
        this.housetype = housetype;
        this.currentFalg = currentFalg;
        this.sharetype = sharetype;
        this.groupid = groupid;
    }

    /**
     * 带新房id的分享
     */
    public ShareRealization(Activity context, String newcode, String sharetype) {
        this.context = context;
        this.newcode = newcode;
        this.sharetype = sharetype;
    }

    public void setShareInfo(Share mInfo) {
        this.shareinfo = mInfo;
    }

    /**
     * Read by the click handler: entries 3 and 4 hold the same package and are sent with the
     * suffixes ";3" and ";4", and entry 5 is "sms".
     */
    String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog",
            "com.qzone", "com.tencent.mm", "com.tencent.mm", "sms", ".email",
            "com.tencent.mobileqq", };
    public String sharetype = "";

    /**
     * setShareInfo must run first, since shareinfo is dereferenced at once; the download starts
     * only for an imageurl containing "http", and any other value is used as it is.
     */
    public void shareDetail(String isFrom) {
        this.isFrom = isFrom;
        if (!StringUtils.isNullOrEmpty(shareinfo.imageurl)
                && shareinfo.imageurl.contains("http")) {
            // Runs asynchronously, so a click before the download finishes still shares the
            // original imageurl.
            new ShareAsycnTask().execute(shareinfo.imageurl);
        }
        popupWindow = new SharePopupWindowNew(context,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        share = true;
                        // Once the download has produced a local path it replaces imageurl for
                        // this click and later ones; clearing shareImgUrl stops a later click from
                        // applying it again.
                        if (!StringUtils.isNullOrEmpty(shareImgUrl)) {
                            shareinfo.imageurl = shareImgUrl;
                            shareImgUrl = null;
                        }
                        // Each sharing case stores a numeric code in channel and a label in
                        // qrChanel; onResume matches codes "1" and "2", and onActivityResult
                        // matches codes "4" and "5".
                        switch (v.getId()) {
                        case R.id.iv_wxhy:
                            channel = "2";
                            qrChanel = "微信好友";
                            formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                            time = formatter.format(curDate);
                            // The message is the part of content before its first "http", e.g.
                            // "Nice flat http..." gives "Nice flat ".
                            IntentUtils.shareUtil(context,
                                    packageNames[3] + ";3", shareinfo.subject,
                                    shareinfo.content.split("http")[0],
                                    shareinfo.imageurl, shareinfo.shareurl);
                            popupWindow.dismiss();
                            break;

                        case R.id.iv_pyquan:
                            channel = "1";
                            qrChanel = "微信朋友圈";

                            // This case passes the trimmed content where the case above passes the
                            // subject, and leaves the second text argument empty.
                            IntentUtils.shareUtil(context,
                                    packageNames[4] + ";4",
                                    shareinfo.content.split("http")[0], "",
                                    shareinfo.imageurl, shareinfo.shareurl);
                            popupWindow.dismiss();
                            break;

                        case R.id.btn_cancel:
                            popupWindow.dismiss();
                            break;
                        // This button and cancel only close the popup and set no channel.
                        case R.id.iv_txwb:
                            popupWindow.dismiss();
                            break;
                        case R.id.iv_qqhy:
                            channel = "4";
                            qrChanel = "QQ好友";

                            // Both QQ cases pass the full content, including any text after
                            // "http", unlike the two cases above.
                            IntentUtils.shareToQQ(context, shareinfo.subject,
                                    shareinfo.content, shareinfo.imageurl,
                                    shareinfo.shareurl);
                            popupWindow.dismiss();
                            break;
                        case R.id.iv_qzone:
                            channel = "5";
                            qrChanel = "QQ空间";
                            formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            Date curDate2 = new Date(System.currentTimeMillis());// 获取当前时间
                            time = formatter.format(curDate2);

                            IntentUtils.shareToQZ(context, shareinfo.subject,
                                    shareinfo.content, shareinfo.imageurl,
                                    shareinfo.shareurl);
                            popupWindow.dismiss();
                            break;

                        case R.id.iv_share_sms:
                            channel = "6";
                            qrChanel = "短信";
                            if (!StringUtils.isNullOrEmpty(isFrom)) {
                                formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                Date curDate3 = new Date(
                                        System.currentTimeMillis());// 获取当前时间
                                time = formatter.format(curDate3);

                            }

                            // The SMS case sends content1 with no package suffix, subject, image
                            // or link.
                            IntentUtils.shareUtil(context, packageNames[5], "",
                                    shareinfo.content1, "", "");
                            popupWindow.dismiss();
                            break;
                        case R.id.iv_copylink:
                            channel = "7";
                            qrChanel = "复制链接";
                            if (!StringUtils.isNullOrEmpty(isFrom)) {
                                formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                Date curDate4 = new Date(
                                        System.currentTimeMillis());// 获取当前时间
                                time = formatter.format(curDate4);

                            }
                            // The check is on shareurl, while the text placed on the clipboard is
                            // content1.
                            if (!StringUtils.isNullOrEmpty(shareinfo.shareurl)) {
                                ClipboardManager cbm = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cbm.setText(shareinfo.content1);
                                Utils.toast(context, "已复制链接");
                            } else {
                                Utils.toast(context, "无房源链接");
                            }
                            popupWindow.dismiss();
                            break;
                        }
                    }
                });

        // 显示窗口
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Only on API level 24 is the popup given a y offset, equal to the decor view's screen
            // y plus its height, e.g. 0 + 1920 = 1920 for a 1920-pixel-tall window; on other
            // levels the offset is 0.
            int[] location = new int[2];
            context.getWindow().getDecorView().getLocationOnScreen(location);
            int y = location[1];
            popupWindow.showAtLocation(
                    context.getWindow().getDecorView(), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, y
                            + context.getWindow().getDecorView().getHeight());

        } else {
            popupWindow.showAtLocation(
                    context.getWindow().getDecorView(), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
        popupWindow.update();
    }

    /**
     * Holds the code of the last tapped share target; its empty start value matches nothing in
     * onResume or onActivityResult.
     */
    public String channel = "";
    /**
     * Written on the main thread by ShareAsycnTask.onPostExecute; it is null when the download
     * fails and is consumed by the next click.
     */
    private String shareImgUrl;

    /**
     * Runs getImage off the main thread and passes the local path, or null, back through
     * shareImgUrl.
     */
    public class ShareAsycnTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used.
            String str = getImage(params[0]);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            shareImgUrl = result;
        }

    }

    /**
     * 保存网络上的图片 如果本地有则直接使用本地的文件
     * 
     * @param urlpath
     */
    public String getImage(String urlpath) {
        UtilsLog.i("tt", "----------------" + urlpath);
        BitmapManager manager = new BitmapManager(context);
        // The cache file name is the URL's String.hashCode plus ".jpg", e.g. "-1234567.jpg" for a
        // negative hash; two URLs with the same hash share one file.
        String hashFileName = getUrlHashCodeName(urlpath) + ".jpg";
        String qrcode_url = manager.getRootPath(false) + File.separator + hashFileName;
        int currentLength = 0;
        int len = 0;
        // The root directory is created on first use so that the FileOutputStream below can open a
        // file inside it.
        File appDir = new File(manager.getRootPath(false));
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(manager.getRootPath(false), hashFileName);
        if (file.exists() && file.length() > 0) {
            UtilsLog.i("tt", "---------exists------");
            // An existing non-empty file is returned without further checks.
            return qrcode_url;
        } else {
            FileOutputStream fos = null;
            InputStream is = null;
            boolean saved = false;
            try {
                // Opening the stream creates or truncates the file before the request is made, so
                // every unsaved outcome must delete it to leave no empty file behind.
                fos = new FileOutputStream(file);
                URL url = new URL(urlpath);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                // Any status other than 200, or an exception, removes the file and returns null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();

                    // The whole body is buffered in memory through 1024-byte reads and then
                    // written to the file in a single write; currentLength adds up the bytes read.
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                        currentLength = currentLength + len;
                    }
                    fos.write(outStream.toByteArray());
                    outStream.close();
                    is.close();
                    fos.close();
                    // saved becomes true only after all writes and closes have returned; an
                    // exception before this point leaves it false.
                    saved = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                UtilsLog.i("tt", "-----------" + e);
            } finally {
                // These cover the paths where an exception skipped the explicit closes above.
                closeQuietly(is);
                closeQuietly(fos);
            }
            if (!saved) {
                file.delete();
                return null;
            }
        }
        return qrcode_url;
    }

    /**
     * Closes a non-null stream and logs any failure instead of throwing it, so cleanup in finally
     * cannot replace the method's own result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以路径的 hashCode 作为文件名，路径为空时返回空串
     * 
     * @param filePath
     * @return
     */
    public static String getUrlHashCodeName(String filePath) {
        // With empty input getImage's file name becomes just ".jpg".
        if (StringUtils.isNullOrEmpty(filePath)) {
            return "";
        }
        return String.valueOf(filePath.hashCode());
    }

    /**
     * Records today's date in time only when the last target was code "1" or "2" (or their labels)
     * and WXEntryActivity.isShared is set; resetting the flag makes one share count once.
     */
    public void onResume() {
        if (("1".equals(channel) || "2".equals(channel)
                || "微信朋友圈".equals(qrChanel) || "微信好友".equals(qrChanel))
                && WXEntryActivity.isShared) {

            formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            time = formatter.format(curDate);
            WXEntryActivity.isShared = false;

        }
    }

    /**
     * Forwards the result to the Tencent SDK only for a non-null result with code
     * Activity.RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null && resultCode == Activity.RESULT_OK) {
            BaseUIListener listener = new BaseUIListener(context);
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    listener);

            // Unlike onResume, the QQ codes also require a non-empty isFrom, and when the
            // condition fails BaseUIListener.isShared is left set.
            if (!StringUtils.isNullOrEmpty(isFrom)
                    && ("4".equals(channel) || "5".equals(channel)
                            || "QQ空间".equals(qrChanel) || "QQ好友"
                                .equals(qrChanel))
                    && BaseUIListener.isShared) {
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                time = formatter.format(curDate);
                BaseUIListener.isShared = false;
            }

        }
    }

}
