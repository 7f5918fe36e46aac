/*
 * Lets the user write a post with a title, content and at most one picture, then submits it. A
 * picture comes from the camera (request 0) or a content picker (request 1). onActivityResult
 * downsamples it and re-saves it as JPEG, sets imagePath, and starts UploadTask, which stores the
 * first returned URL in netUrl. The publish button checks that title and content are non-empty,
 * then runs PublishAsynTask. That task posts the text, netUrl and user fields and reads a
 * PublishInfo reply. The handlers share imagePath, netUrl, tempFile, size, error and the decode
 * options.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.PublishInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageCutUtils;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布动态
 */
public class PublishDynamicState extends BaseActivity {

    EditText et_title, et_content;
    RelativeLayout rl_pic;
    ImageView iv_item, iv_delete;
    /**
     * Captured on the main thread when publish is pressed, then read by PublishAsynTask on its
     * background thread.
     */
    String title, content;

    /**
     * Local path of the chosen picture; starts null, and the delete button sets it to an empty
     * string rather than null.
     */
    private String imagePath;
    private Bitmap bitmap;
    /**
     * URL returned by the last successful upload and sent as the "image" field; stays empty until
     * an upload succeeds, and delete empties it again.
     */
    private String netUrl = "";
    /**
     * inSampleSize for decoding: 1 keeps full size, 2 halves width and height. It is raised on
     * large files and after each OutOfMemoryError, and reset to 1 after a good decode.
     */
    private int size = 1;// 图片解码采样率
    /**
     * Camera target file, fetched afresh each time a dialog item is picked; the gallery branch
     * only tests it for null, then points it at the copied file.
     */
    File tempFile;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Holds the last OutOfMemoryError from a decode pass; non-null keeps the retry loops going,
     * and the gallery loop uses it to skip recomputing size.
     */
    Error error;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_publish_dynamic_state, true);
        setTitle("发布动态");
        setRight1("发布");
        initView();
        initData();
        registerListener();
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        title = et_title.getText().toString();
        content = et_content.getText().toString();
        // Title is checked first, so only one prompt shows at a time; publishing can start before
        // an upload has finished, and netUrl is then still empty.
        if (StringUtils.isNullOrEmpty(title)) {
            Utils.toast(mContext, "请输入标题");
        } else if (StringUtils.isNullOrEmpty(content)) {
            Utils.toast(mContext, "请输入内容");
        } else {
            // A new task per click, since an AsyncTask instance can run only once.
            new PublishAsynTask().execute();
        }
    }

    private void registerListener() {
        iv_item.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    private void initView() {
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        iv_item = (ImageView) findViewById(R.id.iv_item);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_item:
                choosePic();
                break;
            case R.id.iv_delete:
                // Acts only when a picture is set; it restores the placeholder and empties netUrl,
                // so the next publish sends an empty image field.
                if (!StringUtils.isNullOrEmpty(imagePath)) {
                    imagePath = "";
                    netUrl = "";
                    iv_item.setImageResource(R.drawable.pic_upload);
                    iv_delete.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        // The item index arrives as "which" and is reused as the request code: 0 camera, 1 album.
        final String[] items = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetched for both choices; for the album it serves later only as a check
                        // that temp storage was available.
                        tempFile = AlbumAndComera.getTempPath();

                        switch (which) {
                            case 0:
                                if (tempFile == null) {
                                    Utils.toast(mContext, "SD卡不可用");
                                } else {
                                    Intent shotIntent = IntentUtils.createShotIntent(tempFile);
                                    // The result arrives in onActivityResult under request code 0,
                                    // which decodes tempFile.
                                    startActivityForResult(shotIntent, 0);
                                }
                                break;
                            case 1:

                                Intent innerIntent = new Intent(
                                        Intent.ACTION_GET_CONTENT);

                                innerIntent.setType("image/*");
                                Intent wrapperIntent = Intent.createChooser(
                                        innerIntent, null);
                                startActivityForResult(wrapperIntent, 1);

                                break;

                            default:
                                break;
                        }
                    }

                });

        builder.create();

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // onActivityResult runs on the main thread, so runOnUiThread executes run() at
                    // once, and imagePath is already set when the Glide line below runs.
                    runOnUiThread(new Runnable() {
                        String photoUrl;

                        @Override
                        public void run() {
                            bitmap = null;
                            // If tempFile is null here, the path is read back from ShareUtils
                            // under "tempfilepath" instead.
                            if (tempFile == null) {
                                photoUrl = new ShareUtils(mContext).getStringForShare(
                                        "tempfilepath", "tempFiepath");
                                UtilsLog.i("zhm", "photoUrl===" + photoUrl);
                                tempFile = new File(photoUrl);
                            }
                            // An empty or missing file skips decoding, so imagePath keeps its
                            // earlier value.
                            if (tempFile.length() > 0) {
                                // Rate is the size in megabytes, rounded up. For example,
                                // 3,670,016 bytes / 1,048,576 = 3.5, ceil gives 4, so the image
                                // decodes at a quarter of its width and height. Files of 1 MB or
                                // less keep the current size.
                                if (tempFile.length() > 1024 * 1024) {
                                    size = (int) Math
                                            .ceil((float) tempFile.length()
                                                    / (1024 * 1024));
                                }
                                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
                                // halving decode memory.
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                // 内存不足时增大采样率重试
                                boolean rotated = false;
                                // The loop ends only on a pass without OutOfMemoryError; each
                                // failure raises the rate by one, e.g. 4, then 5.
                                do {
                                    try {
                                        options.inSampleSize = size;
                                        try {
                                            // The rotated flag makes a retry after
                                            // OutOfMemoryError skip the rotation, so the file on
                                            // disk is turned only once.
                                            if (!rotated) {
                                                AlbumAndComera.rotate90(tempFile.getAbsolutePath());
                                                rotated = true;
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
                                        bitmap = BitmapFactory.decodeFile(
                                                tempFile.getAbsolutePath(), options);
                                        // Success clears error and resets the rate to 1, so the
                                        // next picture starts fresh.
                                        error = null;
                                        size = 1;
                                    } catch (OutOfMemoryError e) {
                                        error = e;
                                        size++;
                                    }
                                } while (error != null);
                                try {

                                    // decodeFile returns null for an undecodable file; imagePath
                                    // is then left unchanged.
                                    if (bitmap != null) {
                                        // Overwrites the captured file with the downsampled image
                                        // at JPEG quality 80, so the upload sends the smaller
                                        // file.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                                new FileOutputStream(tempFile));
                                        imagePath = tempFile.getAbsolutePath();

                                        UtilsLog.i("zhm", "imagePath=====" + imagePath);

                                    }
                                } catch (FileNotFoundException e) {
                                    Utils.toast(mContext, "未获取到拍摄照片");
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    Glide.with(this).load(imagePath).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(iv_item);
                    // The preview and the upload both use imagePath, which the run() block above
                    // has already set.
                    if (imagePath != null) {
                        iv_delete.setVisibility(View.VISIBLE);
                        new UploadTask().execute();
                    }
                }
                break;
            case 1:
                // Only data is tested, not resultCode; a cancelled picker normally returns no
                // data.
                if (data != null) {

                    Uri uri = data.getData();
                    // URIs containing "/document" become file URIs when ImageCutUtils can resolve
                    // a path; otherwise the original URI is kept.
                    if (uri != null && uri.toString().contains("/document")) {

                        String path = ImageCutUtils.getPath(mContext, uri);
                        if (path != null) {
                            uri = Uri.fromFile(new File(path));
                        }
                    }
                    String s = uri.toString();
                    // The image check is made on the URI's string form; a failure shows the
                    // wrong-format toast and skips the preview and upload.
                    if (AlbumAndComera.isImage(s)) {

                        // A null tempFile here means temp storage was not available when the
                        // dialog item was chosen.
                        if (tempFile != null) {
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            do {
                                try {
                                    ContentResolver resolver = mContext.getContentResolver();
                                    InputStream in = resolver.openInputStream(uri);

                                    // The picked content is copied to a local file, and all later
                                    // decoding and re-saving works on that copy, not on the source
                                    // URI.
                                    String filepath = AlbumAndComera.convertStream2File(in);
                                    UtilsLog.i("zhm", "filepath====" + filepath);
                                    // Same rate rule as the camera path: size in megabytes rounded
                                    // up, so 1.2 MB gives a rate of 2. Only the first try takes it;
                                    // a retry after OutOfMemoryError keeps the raised rate.
                                    if (error == null && new File(filepath).length() > 1024 * 1024) {
                                        size = (int) Math
                                                .ceil((float) new File(filepath).length()
                                                        / (1024 * 1024));
                                    }
                                    options.inSampleSize = size;
                                    // Rotation runs only below API 24 and acts on tempFile's path,
                                    // which is not the copied file decoded on the next lines.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        AlbumAndComera.rotate90(tempFile.getAbsolutePath());
                                    }
                                    bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
                                    bitmap = BitmapFactory.decodeFile(filepath, options);

                                    if (bitmap != null) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                                new FileOutputStream(filepath));
                                    }
                                    // Both imagePath and tempFile now refer to the copied,
                                    // re-saved file.
                                    imagePath = filepath;
                                    tempFile = new File(imagePath);
                                    error = null;
                                    size = 1;
                                } catch (OutOfMemoryError e) {
                                    error = e;
                                    size++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    error = null;
                                    size = 1;
                                    Utils.toast(mContext, "图片读取失败，请重试");
                                    return;
                                }
                            } while (error != null);

                        } else {
                            Utils.toast(mContext, "sd卡不可用");
                            break;
                        }

                    } else {

                        Utils.toast(mContext, "图片格式不正确!");
                        break;
                    }

                    Glide.with(this).load(imagePath).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(iv_item);
                    if (imagePath != null) {
                        iv_delete.setVisibility(View.VISIBLE);
                        new UploadTask().execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取已选中的图片集合路径
     **/
    private ArrayList<String> getUrls() {
        // Holds at most one entry, since only a single picture is kept.
        ArrayList<String> urlsList = new ArrayList<String>();
        if (imagePath != null) {
            urlsList.add(imagePath);
        }
        UtilsLog.i("zhm", "urlsList===" + urlsList);
        return urlsList;
    }

    /**
     * 上传图片
     */
    private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Set in onCancelled and checked before the upload starts and again in onPostExecute.
         */
        private boolean isCancel;
        private Dialog mProcessDialog;

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            ArrayList<String> uploadFiles = null;

            if (!isCancel) {
                try {
                    // Any exception from the upload is logged and leaves the result null, which
                    // onPostExecute reports as a failed upload.
                    uploadFiles = HttpApi.uploadFiles(getUrls(), "pic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return uploadFiles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
            // Dismissing the progress dialog, e.g. with Back, cancels the task with thread
            // interruption.
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);

                }
            });
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // No result is stored once the task is cancelled or the activity is finishing.
            if (isCancel|| isFinishing()) {
                return;
            }
            // A null or empty result shows the failure toast and leaves netUrl as it was.
            if (result == null || result.equals("")
                    || result.size() == 0) {
                mProcessDialog.dismiss();
                Utils.toast(mContext, "上传图片失败");
            } else {
                UtilsLog.i("zhm", "url===" + result.get(0));
                // Only the first URL is kept, matching the single picture that was uploaded.
                netUrl = result.get(0);

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            isCancel = true;
        }

    }

    class PublishAsynTask extends AsyncTask<String, Void, PublishInfo> {

        private Dialog mProcessDialog;
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在发布...");
            // Dismissing the progress dialog cancels the publish request as well.
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected PublishInfo doInBackground(String... params) {
            PublishInfo info = null;
            HashMap<String, String> pairs = new HashMap<>();
            // Every user field comes from the app-wide user info on each run.
            pairs.put("city", mApp.getUserInfo().BCity);
            pairs.put("cloudType", "1");
            pairs.put("title", title);
            // Empty when no picture was uploaded or it was deleted, so the post goes out without
            // an image.
            pairs.put("image", netUrl);
            // Summary is always sent empty; only title and content come from the form.
            pairs.put("summary", "");
            pairs.put("content", content);
            pairs.put("userCreated", mApp.getUserInfo().PassportUserName);
            pairs.put("phoneNumber", mApp.getUserInfo().getPassportPhone());
            pairs.put("passportId", mApp.getUserInfo().PassportID);
            pairs.put("bid", mApp.getUserInfo().customerId);
            pairs.put("sfut", mApp.getUserInfo().getSfutCookie());
            pairs.put("sfyt", mApp.getUserInfo().sfyt);
            try {
                json = HttpApi.getString(UtilsLog.HTTP_HOST_XF,
                        "/cms/news/threeclouds/insert.do", true, pairs);

                // An empty reply leaves info null, which onPostExecute reports as a network error.
                if (!StringUtils.isNullOrEmpty(json)) {
                    Gson gson = new Gson();
                    info = gson.fromJson(json, PublishInfo.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return info;
        }

        @Override
        protected void onPostExecute(PublishInfo info) {
            super.onPostExecute(info);
            if (mProcessDialog !=null && mProcessDialog.isShowing()){
                mProcessDialog.dismiss();
            }
            if (info != null) {
                // Only code "100" counts as success. The dialog cannot be cancelled, so the user
                // must confirm it, and confirming closes the screen.
                if ("100".equals(info.code)) {
                    new android.support.v7.app.AlertDialog.Builder(mContext).setTitle("动态已提交，请耐心等待审核").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false).show();
                } else {
                    // Any other code shows the server's own message and keeps the form open for
                    // another try.
                    Utils.toast(mContext, info.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

}
