/*
 * Loads a QR code for binding a property consultant and keeps a local copy of its image. Each
 * onResume starts myQRCodeTask, which fetches the image URL and project name and shows them. The
 * task also starts a plain thread that downloads the image through getImage and saves the file
 * path in settings under the user's passport ID. The progress dialog lives in the static
 * CapitalPoolActivity.mProcessDialog, shared with other screens. shownDialog remembers the dialog
 * this screen created, so onDestroy closes only that one.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.QRcodeEntity;
import com.pelmetro.homecloud.manager.image.BitmapManager;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.RemoteImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ConsultantBindingActivity extends MainActivity {

    /**
     * The most recently started task; the error-row handler checks its status so a retry does not
     * overlap a running load.
     */
    private ConsultantBindingActivity.myQRCodeTask qrCodeTask;

    private RemoteImageView iv_qrcode;

    private LinearLayout ll_error;

    private RelativeLayout fl_qrcode;

    private TextView tv_project_name;

    private TextView tv_bind_record;

    /**
     * Local path of the downloaded image, written by getImage on the download thread.
     */
    private String qrcode_url;

    /**
     * The shared dialog instance this screen put up, compared by reference in onDestroy.
     */
    private Object shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_consultant_bind, true);
        setTitle("绑定置业顾问");

        initDate();
        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrCodeTask = new ConsultantBindingActivity.myQRCodeTask();
        // Runs again each time the screen returns to the foreground, for example after the record
        // page is closed.
        qrCodeTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The shared field is dismissed and cleared only if it still holds this screen's dialog. A
        // dialog another screen has put up since then is left alone.
        if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog == shownDialog) {
            if (CapitalPoolActivity.mProcessDialog.isShowing()) {
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
            CapitalPoolActivity.mProcessDialog = null;
        }
        shownDialog = null;
        super.onDestroy();
    }

    private void registerListener() {
        tv_bind_record.setOnClickListener(this);
        ll_error.setOnClickListener(this);
    }


    private void initView() {
        iv_qrcode = (RemoteImageView) findViewById(R.id.iv_qrcode);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        fl_qrcode = (RelativeLayout) findViewById(R.id.fl_qrcode);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_bind_record = (TextView) findViewById(R.id.tv_bind_record);
    }

    private void initDate() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bind_record:
                Intent intent = new Intent(this, ConsultantBindingRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_error:
                // onResume has already assigned qrCodeTask before any click can arrive.
                if (qrCodeTask.getStatus() != AsyncTask.Status.RUNNING) {
                    qrCodeTask = new ConsultantBindingActivity.myQRCodeTask();
                    qrCodeTask.execute();
                }
                break;
            default:
                break;
        }
    }


    private class myQRCodeTask extends AsyncTask<Void, Void, QRcodeEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If any screen's dialog is already showing, no new one is created and shownDialog
            // keeps its previous value.
            if (CapitalPoolActivity.mProcessDialog == null || !CapitalPoolActivity.mProcessDialog.isShowing()) {
                if (!ConsultantBindingActivity.this.isFinishing()) {
                    CapitalPoolActivity.mProcessDialog = Utils.showProcessDialog(ConsultantBindingActivity.this, "正在加载");
                    shownDialog = CapitalPoolActivity.mProcessDialog;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
        }

        @Override
        protected QRcodeEntity doInBackground(Void... params) {
            QRcodeEntity list = null;
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("newcode", "1010529825");
                list = HttpApi.HttpGet("/xft/Zygw/QRCodeForApp", param, QRcodeEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(QRcodeEntity entity) {
            super.onPostExecute(entity);
            if (CapitalPoolActivity.mProcessDialog != null && CapitalPoolActivity.mProcessDialog.isShowing()) {
                // The dialog is dismissed, but the shared field still holds it, so onDestroy can
                // match it against shownDialog and clear it.
                CapitalPoolActivity.mProcessDialog.dismiss();
            }
            if (entity != null) {

                final String result = entity.data;
                ll_error.setVisibility(View.GONE);
                fl_qrcode.setVisibility(View.VISIBLE);
                tv_project_name.setText(entity.projname);
                // The file download runs off the UI thread. The view separately loads the same URL
                // through setYxdCacheImage, and neither waits for the other.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = "";
                        try {
                            //保存二维码图片到本地
                            path = getImage(result);
                        } catch (OutOfMemoryError e1) {
                            System.gc();
                        }
                        mApp.getSettingManager().saveEWM(mApp.getUserInfo().getPassportID(), path);
                        UtilsLog.i("info", "path=sssssssss==" + path);
                    }
                }).start();
                UtilsLog.i("juhe", "result===" + result);
                iv_qrcode.setYxdCacheImage(result, R.drawable.deafault_icon, 0);
            } else {
                ll_error.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接失败，请稍后再试！");
            }
        }

    }


    /**
     * Builds a file-name stem from String.hashCode in decimal; for example "a" gives "97".
     * Negative hashes keep their minus sign, and null or empty input gives "".
     */
    public static String getUrlHashCodeName(String filePath) {
        if (StringUtils.isNullOrEmpty(filePath))
            return "";
        return String.valueOf(filePath.hashCode());
    }


    /**
     * Downloads urlpath into the bitmap root folder as <hash>.jpg. Every exit returns that same
     * path string: a non-200 reply, a body under 10 bytes, an exception, or a full download.
     */
    public String getImage(String urlpath) {
        BitmapManager bitmapmanager = new BitmapManager(mContext);
        String filename =getUrlHashCodeName(urlpath)+".jpg";
        qrcode_url = bitmapmanager.getRootPath(false)+File.separator+filename;
        int currentLength = 0;
        File dirfile = new File(bitmapmanager.getRootPath(false));
        // Path saved by the previous download for this user.
        File filefile = new File(mApp.getSettingManager().getEWM(mApp.getUserInfo().getPassportID()));
        //已存的图片小于2K时删除图片目录
        if (filefile.length() < 2048) {
            dirfile.delete();
        }
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }
        File file = new File(bitmapmanager.getRootPath(false), filename);
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // The output file is opened, and so created or truncated, before the connection is
            // made. A failed request can therefore leave an empty file at the returned path.
            fos = new FileOutputStream(file);
            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();
            Map<String, String> headrs = Apn.getHeads();
            if (headrs != null) {
                for (String key : headrs.keySet()) {
                    conn.setRequestProperty(key, headrs.get(key));
                }
            }
            conn.setRequestMethod("GET");
            // Only the connect step is limited, to 5000 ms; no read timeout is set.
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            if (code == 200) {
                in = conn.getInputStream();
                // The whole body is buffered in memory and written in one call, while
                // currentLength counts the bytes read.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                    currentLength += len;
                }
                fos.write(outStream.toByteArray());
                outStream.close();
                in.close();
                fos.close();
                if (currentLength < 10)
                    return qrcode_url;
            } else {
                return qrcode_url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so one failure does not skip the others, and the
            // connection is released on every exit.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
        return qrcode_url;
    }
}
