package com.pelmetro.homecloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.view.MyGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
    /**
     * Local file paths waiting for upload; emptied after each finished upload so later uploads do
     * not resend them.
     */
    private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
    MyGridView gv_select_pic;
    Button bt_submit;
    private Bitmap bitmap;
    private StringBuilder urlsBuilder;
    /**
     * Backs the grid: index 0 holds the "upload" entry added in initData, and the later entries
     * are URLs returned by the server.
     */
    private List<String> imgUrls = new ArrayList<String>();
    public UploadAdapter mAdapter;
    private int picNum = 0;
    private File tempFile;
    /**
     * Starts at 1 and is reset to 1 after each successful decode, so a large photo's higher rate
     * does not carry over to the next one.
     */
    private int size = 1;// 解码图片时使用的采样率
    /**
     * Holds the last OutOfMemoryError from the decode loop; it stays non-null while the loop must
     * retry.
     */
    private Error error;
    /**
     * One Options instance is shared by every decode, so its fields keep whatever the last decode
     * set.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the button and grid.
        setView(R.layout.activity_feed_back, true);
        setTitle("意见反馈");
        initView();
        initData();
        registerListener();
    }

    private void initData() {
        // Added before the adapter is created so the grid always has a first cell to tap, even
        // before any upload.
        imgUrls.add("upload");
        mAdapter = new UploadAdapter();
        gv_select_pic.setAdapter(mAdapter);
    }

    private void initView() {
        bt_submit = (Button) findViewById(R.id.bt_submit);
        gv_select_pic = (MyGridView) findViewById(R.id.gv_select_pic);
    }

    private void registerListener() {
        bt_submit.setOnClickListener(this);
    }


    public void choosePicDialog() {

        // Dialog index 0 is the camera and index 1 is the album; onActivityResult tells them apart
        // by request code 0 and result code 2.
        final String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Kept in a field because onActivityResult reads it to find the shot; if
                        // it is null then, a path saved in shared preferences is used instead.
                        tempFile = AlbumAndComera.getTempPath();
                        if (tempFile == null) {
                            Utils.toast(mContext, "sd卡不可用");
                        } else {
                            startActivityForResult(IntentUtils.createShotIntent(tempFile), 0);
                        }
                        break;
                    case 1:
                        Intent intent;
                        intent = new Intent(mContext, AblumsListActivity.class);
                        // picNum is the grid size counted at tap time, including the "upload"
                        // entry.
                        intent.putExtra("picnum", picNum);
                        intent.putExtra("isreselect", 1);
                        intent.putExtra("speech", 1);
                        startActivityForResult(intent, 1);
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
        if (requestCode == 0 && resultCode != RESULT_CANCELED) {//拍照回来
            // onActivityResult runs on the UI thread, where runOnUiThread runs the Runnable at
            // once, so AlbumAndComera.imagePath is updated before the ImageInfo below reads it.
            runOnUiThread(new Runnable() {
                private String photourl;

                @Override
                public void run() {
                    bitmap = null;
                    if (tempFile == null) {
                        photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
                        tempFile = new File(photourl);
                    }
                    // An empty or missing file skips all processing.
                    if (tempFile.length() > 0) {
                        // Example: a 2.5 MB file gives ceil(2.5) = 3, so the first decode uses
                        // inSampleSize 3.
                        if (tempFile.length() > 1024 * 1024) {
                            //文件大于1M时，就压缩一下
                            size = (int) Math.ceil((tempFile.length() * 1f) / (1024f * 1024f));
                        }
                        // RGB_565 takes two bytes per pixel instead of four, which lowers the
                        // memory each decode attempt needs.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        boolean rotated = false;
                        // Each OutOfMemoryError raises the sample size by one and tries again; for
                        // example 3, then 4, then 5, until a decode succeeds.
                        do {
                            try {
                                options.inSampleSize = size;
                                try {
                                    // The flag makes sure the file is rotated once, even when the
                                    // loop retries after running out of memory.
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
                                bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                                error = null;
                                size = 1;
                            } catch (OutOfMemoryError e) {
                                error = e;
                                size++;
                            }
                        } while (error != null);
                        try {
                            // Overwrites the original shot with the decoded bitmap at JPEG quality
                            // 80, so the smaller file is the one uploaded.
                            FileOutputStream out = new FileOutputStream(tempFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            } finally {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            AlbumAndComera.imagePath = tempFile.getAbsolutePath();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ImageInfo info = new ImageInfo();
            info.imagePath = AlbumAndComera.imagePath;
            infos.add(info);
        } else if (resultCode == 2) {//相册回来
            // Replaces the whole queue with the album selection. The extra may be absent, which
            // the null check below handles.
            infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
        }
        // Both branches end here, so an upload starts only when at least one path is queued.
        if (infos != null && infos.size() > 0) {
            new UploadTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bt_submit:
                break;
        }
    }

    /**
     * Collects the queued local paths in queue order for HttpApi.uploadFiles, and returns an empty
     * list when infos is null.
     */
    private ArrayList<String> getUrls() {
        ArrayList<String> urlsList = new ArrayList<String>();
        if (null != infos) {
            for (ImageInfo info : infos) {
                urlsList.add(info.imagePath);
            }
        }
        UtilsLog.i("zhm", "urlsList===" + urlsList);
        return urlsList;
    }

    private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {

        private boolean isCancel;
        private Dialog mProcessDialog;


        @Override
        protected ArrayList<String> doInBackground(String... params) {

            ArrayList<String> reult = null;
            if (!isCancel) {
                try {
                    // Any exception leaves reult null, and onPostExecute reports that as a failed
                    // upload.
                    reult = HttpApi.uploadFiles(getUrls(), "pic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return reult;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissing this progress dialog, by the user or by onPostExecute, calls cancel(true)
            // on the task.
            mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // Results are ignored if the task was cancelled or the screen is closing.
            if (!isCancel && !isFinishing()) {
                if (strings != null && !strings.equals("") && strings.size() != 0) {
                    urlsBuilder = new StringBuilder();
                    for (int i = 0; i < strings.size(); i++) {
                        if (strings.get(i).startsWith("http://")) {
                            imgUrls.add(strings.get(i));
                            UtilsLog.i("zhm", "imgUrls===" + String.valueOf(imgUrls));
                        } else {
                            mProcessDialog.dismiss();
                            Utils.toast(mContext, "上传图片失败");
                            infos.clear();
                            return;
                        }
                    }
                    // A new adapter is set so the grid redraws with the added URLs.
                    mAdapter = new UploadAdapter();
                    gv_select_pic.setAdapter(mAdapter);
                } else {
                    mProcessDialog.dismiss();
                    Utils.toast(mContext, "上传图片失败");
                }
                // Reached after a full success or an empty result, so the same paths are never
                // uploaded twice.
                infos.clear();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            // This flag makes onPostExecute ignore the results, and stops doInBackground from
            // uploading if it has not started yet.
            isCancel = true;

        }
    }


    private class UploadAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call; each row's own holder is stored as that row's view
         * tag.
         */
        private ViewHolder holder;

        private class ViewHolder {
            ImageView iv_item, iv_delete;
        }

        @Override
        public int getCount() {
            UtilsLog.i("zhm", "count===" + imgUrls.size());
            return imgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imgUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // The view-holder pattern: a new row is inflated only when none can be reused, and
                // a reused row gets its holder back from the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_upload_item, null);
                holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // R.drawable.pic_upload is passed as the drawable for this cell.
            LoaderImageExpandUtil.displayImage(imgUrls.get(position), holder.iv_item, R.drawable.pic_upload);
            holder.iv_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every cell, the first one included, opens the picker and records the current
                    // grid size first.
                    picNum = imgUrls.size();
                    choosePicDialog();
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "upload" entry at index 0 cannot be deleted, so the grid always keeps a
                    // cell for adding pictures.
                    if (position == 0) {
                        return;
                    }
                    // Only the URL list is changed; nothing is removed from the server.
                    // notifyDataSetChanged then rebinds each row, so every click listener picks up
                    // its new position.
                    imgUrls.remove(position);
                    notifyDataSetChanged();

                }
            });
            return convertView;
        }

    }
}
