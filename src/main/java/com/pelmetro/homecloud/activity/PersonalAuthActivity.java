/*
 * Runs a real-name verification screen. The user takes or picks a photo of an ID card, which is
 * downsampled, saved again as JPEG, shown, and uploaded by UploadImagTask. The returned URL is
 * stored in url and starts RecognitionIdCardTask, which fills in and unlocks the name and
 * ID-number fields. SelectCityActivity supplies the city, and GetPersonAuthTask submits all four
 * values and updates the cached user on success. url, imagePath, tempFile, size, options and the
 * shared dialog pass state between these steps, so upload has to finish before recognition or
 * submission can use url.
 */
package com.pelmetro.homecloud.activity;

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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.AuthResultEntity;
import com.pelmetro.homecloud.entity.IdCardRecognitionEntity;
import com.pelmetro.homecloud.entity.PersonalAuthEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.AlbumAndComera;
import com.pelmetro.homecloud.utils.ImageCutUtils;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.BottomPopWindowLogin;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalAuthActivity extends BaseActivity implements TextWatcher {
    /**
     * Holds the last OutOfMemoryError caught in a decode retry loop; the loops keep going while it
     * is non-null.
     */
    private Error error;
    private Bitmap bitmap;
    private String imagePath;
    private File tempFile;
    /**
     * Shared decode options for both image branches; inSampleSize is copied from size before every
     * decode.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Downsampling factor, 1 for full scale. It rises by one after each OutOfMemoryError and goes
     * back to 1 after a successful decode, so each new photo starts from its own file size.
     */
    private int size = 1;

    private ImageView idCardImage, idCardCaptureImage;
    private EditText nameEdit, idNoEdit;
    private ImageView nameClear, idnoClear;
    private TextView cityText, hitText;
    private Button submitButt;

    private View lin1;
    private Dialog dialog;
    /**
     * Stays empty until an upload succeeds. Taps on the name and ID fields, submit validation and
     * isCanSubmit all check it.
     */
    private String url = "";
    private DisplayImageOptions optionsDisplay;

    private String fromSource, from;
    private BottomPopWindowLogin bottomPopWindow;
    private boolean isReturnBuy;
    private Userinfo userInfo;
    /**
     * Rebuilt on every submission so that it maps the single uploaded image URL to 1.
     */
    public HashMap<String, Integer> identityCardUrlMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_personal_auth_new);

        // from and isReturnBuy decide where back navigation goes, in handleHeaderEventlift and
        // onBackPressed.
        from = getIntent().getStringExtra("from");
        isReturnBuy = getIntent().getBooleanExtra("isReturnBuy", false);

        idCardImage = (ImageView) findViewById(R.id.activity_personal_auth_new_imageview);
        idCardCaptureImage = (ImageView) findViewById(R.id.activity_personal_auth_new_capture);
        nameEdit = (EditText) findViewById(R.id.activity_personal_auth_new_name_edit);
        idNoEdit = (EditText) findViewById(R.id.activity_personal_auth_new_idno_edit);
        cityText = (TextView) findViewById(R.id.activity_personal_auth_new_city_edit);
        submitButt = (Button) findViewById(R.id.activity_personal_auth_new_submit);
        hitText = (TextView) findViewById(R.id.activity_personal_auth_new_attention);
        lin1 = findViewById(R.id.activity_personal_auth_new_line1);
        nameClear = (ImageView) findViewById(R.id.activity_personal_auth_new_name_clear);
        idnoClear = (ImageView) findViewById(R.id.activity_personal_auth_new_idno_clear);

        idCardImage.setOnClickListener(this);
        idCardCaptureImage.setOnClickListener(this);
        submitButt.setOnClickListener(this);
        cityText.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        idNoEdit.setOnClickListener(this);
        nameClear.setOnClickListener(this);
        idnoClear.setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        idNoEdit.addTextChangedListener(this);

        // Display options for the card preview: cached in memory and on disc, RGB_565 to halve
        // memory per pixel, rounded corners of radius 30.
        optionsDisplay = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(30)).build();
        fromSource = getIntent().getStringExtra("fromSource");
        userInfo = mApp.getUserInfo();
        setTitle("实名认证");
        // The name and ID fields start non-focusable, so a tap only reaches onClick, which shows
        // the upload-first toast. RecognitionIdCardTask makes them editable after it completes.
        nameEdit.setFocusable(false);//不可编辑
        nameEdit.setFocusableInTouchMode(false);//不可编辑
        idNoEdit.setFocusable(false);//不可编辑
        idNoEdit.setFocusableInTouchMode(false);//不可编辑
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both image views open the same camera/album picker.
        switch (v.getId()) {
            case R.id.activity_personal_auth_new_imageview:// 拍照
                choosePicDialog();
                break;
            case R.id.activity_personal_auth_new_capture:// 拍照
                choosePicDialog();
                break;
            case R.id.activity_personal_auth_new_name_edit:
                // Only reminds the user while no photo URL exists; once url is set the tap does
                // nothing extra.
                if (StringUtils.isNullOrEmpty(url)) {
                    Utils.toast(PersonalAuthActivity.this, "请先上传身份证照片");
                }
                break;
            case R.id.activity_personal_auth_new_name_clear:
                nameEdit.setText("");
                break;
            case R.id.activity_personal_auth_new_idno_edit:
                if (StringUtils.isNullOrEmpty(url)) {
                    Utils.toast(PersonalAuthActivity.this, "请先上传身份证照片");
                }
                break;
            case R.id.activity_personal_auth_new_idno_clear:
                idNoEdit.setText("");
                break;
            case R.id.activity_personal_auth_new_city_edit:
                // Request code 111 is matched in onActivityResult, which reads the "cityName"
                // extra.
                Intent intent = new Intent(this, SelectCityActivity.class);
                startActivityForResult(intent, 111);
                break;
            case R.id.activity_personal_auth_new_submit: // 提交

                // Checks photo, city, name and ID in that order; the first empty one shows its
                // toast and stops submission.
                if (StringUtils.isNullOrEmpty(url)) {
                    Utils.toast(mContext, "请先上传身份证照片");
                    return;
                }
                if (StringUtils.isNullOrEmpty(cityText.getText().toString())) {
                    Utils.toast(mContext, "请选择所在城市");
                    return;
                }
                if (StringUtils.isNullOrEmpty(nameEdit.getText().toString())) {
                    Utils.toast(mContext, "请填写真实姓名");
                    return;
                }
                if (StringUtils.isNullOrEmpty(idNoEdit.getText().toString())) {
                    Utils.toast(mContext, "请填写并确认证件号");
                    return;
                }

                // Runs on the thread pool executor, so it does not queue behind other AsyncTasks
                // on the default serial executor.
                new GetPersonAuthTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on edits to either field but checks all four conditions, so the button color
        // always reflects the whole form.
        if (isCanSubmit()) {
            submitButt.setBackgroundResource(R.drawable.shape_arc_background);
        } else {
            submitButt.setBackgroundResource(R.drawable.shape_arc_background_ffbdc3c4);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the shared progress dialog if an upload or recognition is still running when
        // the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds a bottom popup with two items, camera at position 0 and album at position 1, handled
     * by itemsOnClick. It is anchored to this activity's decor view, which relies on mContext
     * being this activity.
     */
    public void choosePicDialog() {
        // 实例化弹出窗口
        bottomPopWindow = new BottomPopWindowLogin(mContext, itemsOnClick, "拍照",
                "从手机相册选择");
        // 显示窗口
        bottomPopWindow.showAtLocation(
                ((PersonalAuthActivity) mContext).getWindow().getDecorView(), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 为弹出窗口实现监听类
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            bottomPopWindow.dismiss();
            // A temp file is fetched for both choices. The camera needs it as the output target,
            // and the album branch later refuses to continue when it is null.
            tempFile = AlbumAndComera.getTempPath();
            switch (position) {
                case 0:
                    // 照相获取图片
                    if (tempFile == null) {
                        Utils.toast(mContext, "sd卡不可用");
                    } else {

                        //用于保存调用相机拍照后所生成的文件
                        Intent cameraintent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // Passing EXTRA_OUTPUT makes the camera write the full-size image into
                        // tempFile, which branch 101 of onActivityResult reads back.
                        Uri uri = Uri.fromFile(tempFile);
                        //指定存储路径，这样就可以保存原图了
                        cameraintent.putExtra(
                                MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(cameraintent, 101);// 采用ForResult打开

                    }
                    break;

                case 1:
                    // Request code 102 leads to the album branch of onActivityResult.
                    startActivityForResult(IntentUtils.createAlbumIntent(), 102);

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture is ignored.
        if (requestCode == 101 && resultCode != RESULT_CANCELED) {
            // onActivityResult already runs on the main thread, so this Runnable executes there,
            // and the decoding and file writing below do too.
            runOnUiThread(new Runnable() {
                private String photourl;

                @Override
                public void run() {
                    bitmap = null;

                    // Falls back to the path saved in shared preferences under "tempfilepath" when
                    // the field holds no file.
                    if (tempFile == null) {//tempFile为空时从本地存储中重新赋值
                        ShareUtils shareUtils = new ShareUtils(mContext);
                        photourl = shareUtils.getStringForShare("tempfilepath", "tempFiepath");
                        tempFile = new File(photourl);
                    }

                    // An empty file, meaning the camera wrote nothing, skips all processing, so
                    // nothing is displayed or uploaded.
                    if (tempFile.length() > 0) {
                        if (tempFile.length() > 1048576L) {
                            // One sample step per started MiB, for example a 2.5 MiB photo gives
                            // ceil(2.5) = 3, so the decode uses inSampleSize 3. Files of 1 MiB or
                            // less keep size at 1.
                            size = (int) Math.ceil(((float) (tempFile.length())) / 1048576F);
                        }

                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            // Rotates the file in place before it is decoded, so the rotation is
                            // kept when the bitmap is written back over it.
                            AlbumAndComera.rotate90(tempFile.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Retries the decode with a larger sample size after each OutOfMemoryError
                        // until one decode succeeds. The bitmap that is kept is the one from
                        // decodeFile with options.
                        do {
                            try {
                                options.inSampleSize = size;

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
                            if (bitmap != null) {

                                // Overwrites the original capture with an 80-quality JPEG, so the
                                // upload sends the smaller file.
                                FileOutputStream out = new FileOutputStream(tempFile);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                } finally {
                                    out.close();
                                }
                                // UploadImagTask reads imagePath on its background thread, so it
                                // has to be set before the task starts.
                                imagePath = tempFile.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imagePath, idCardImage, optionsDisplay);
                                //调上传图片的方法
                                new UploadImagTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Only a failure to write or close the JPEG reaches this toast; decode
                            // problems are handled by the retry loop.
                            Utils.toast(mContext, "未获取到拍摄照片");
                        }

                    }

                }
            });
        } else if (data != null && requestCode == 102) {
            Uri originaluri = data.getData();
            if (originaluri != null) {
                // Document-provider URIs are turned into a file URI when ImageCutUtils can resolve
                // a path; otherwise the content URI is used unchanged.
                if (originaluri.toString().contains("/document")) {
                    String path = ImageCutUtils.getPath(mContext, originaluri);
                    if (path != null) {
                        originaluri = Uri.fromFile(new File(path));
                    }
                }
            }
            // Rejects a missing URI or one that AlbumAndComera.isImage does not accept, before any
            // file work starts.
            if (originaluri == null || !AlbumAndComera.isImage(originaluri.toString())) {
                Utils.toast(mContext, "图片格式不正确!");
                return;
            }
            // tempFile comes from the picker click. A null value here means the temp location was
            // unavailable, and the same toast is shown as in the camera branch.
            if (tempFile == null) {
                Utils.toast(mContext, "sd卡不可用");
                return;
            }

            bitmap = null;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            do {
                try {
                    // Clearing error at the start of each pass means any exception other than
                    // OutOfMemoryError leaves it null, so the loop ends after that toast.
                    error = null;
                    ContentResolver cr = mContext.getContentResolver();
                    // The chosen image is copied to a local file through the content resolver;
                    // that copy is what gets decoded, recompressed and uploaded.
                    InputStream inputStream = cr.openInputStream(originaluri);//关联数据
                    //拷贝图片到sd卡
                    String uploadImgPath = AlbumAndComera.convertStream2File(inputStream);
                    UtilsLog.i("zhm", "filepath====" + uploadImgPath);
                    // Same rule as the camera branch: one sample step per started MiB of the
                    // copied file. Only the first try (size still 1) takes it; a retry after
                    // OutOfMemoryError keeps the raised size.
                    if (size == 1 && new File(uploadImgPath).length() > 1048576L) {
                        size = (int) Math.ceil(((float) (new File(uploadImgPath).length())) / 1048576F);
                    }
                    options.inSampleSize = size;//这里是对拷贝后的图片处理

                    // Below Android N the rotation is applied to tempFile's path, not to the
                    // copied file that is decoded on the next lines.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        AlbumAndComera.rotate90(tempFile.getAbsolutePath());
                    }
                    bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
                    bitmap = BitmapFactory.decodeFile(uploadImgPath, options);

                    //bitmap为你拷贝后的图片的
                    if (bitmap != null) {

                        // Writes the downsampled bitmap over the copy as an 80-quality JPEG. If
                        // decoding returned null, the copy is uploaded unchanged.
                        FileOutputStream out = new FileOutputStream(uploadImgPath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        } finally {
                            out.close();
                        }
                    }

                    imagePath = uploadImgPath;
                    // tempFile now points to the copy, so later work that reads tempFile uses the
                    // album image.
                    tempFile = new File(uploadImgPath);
                    ImageLoader.getInstance().displayImage("file://" + imagePath, idCardImage, optionsDisplay);
                    //调上传图片的接口
                    new UploadImagTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    error = null;
                    size = 1;
                } catch (OutOfMemoryError e) {
                    error = e;
                    size++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    size = 1;
                    Utils.toast(mContext, "图片读取失败，请重试");
                } catch (IOException e) {
                    e.printStackTrace();
                    size = 1;
                    Utils.toast(mContext, "图片读取失败，请重试");
                } catch (Exception e) {
                    e.printStackTrace();
                    size = 1;
                    Utils.toast(mContext, "图片读取失败，请重试");
                }

            } while (error != null);
        } else if (requestCode == 111 && data != null) {
            // The city chosen in SelectCityActivity fills the city field.
            cityText.setText(data.getStringExtra("cityName"));
        }

        // Runs after every result, including cancellations. Right after a photo url is not yet set
        // because the upload is still running; the button state changes again when recognition
        // calls setText and the text watcher fires.
        if (isCanSubmit()) {
            submitButt.setBackgroundResource(R.drawable.shape_arc_background);
        } else {
            submitButt.setBackgroundResource(R.drawable.shape_arc_background_ffbdc3c4);
        }
    }

    /**
     * Returns true only when url, name, ID and city are all non-empty. It uses the same checks as
     * submission but shows no toast.
     */
    private boolean isCanSubmit() {
        boolean isCanSubmit = true;
        if (StringUtils.isNullOrEmpty(url)) {
            isCanSubmit = false;
        }
        if (StringUtils.isNullOrEmpty(nameEdit.getText().toString())) {
            isCanSubmit = false;
        }
        if (StringUtils.isNullOrEmpty(idNoEdit.getText().toString())) {
            isCanSubmit = false;
        }
        if (StringUtils.isNullOrEmpty(cityText.getText().toString())) {
            isCanSubmit = false;
        }
        return isCanSubmit;
    }

    @Override
    protected void handleHeaderEventlift() {
        // Arriving from purchase or from "mine" simply closes this screen; any other entry opens
        // MainTabActivity first.
        if (isReturnBuy || "mine".equals(from)) {// 从购买页面来的实名认证，直接返回购买
            finish();

        } else {// 从底部跳转过来的 直接到首页
            startActivity(new Intent(PersonalAuthActivity.this, MainTabActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the header back button, so both exits behave alike.
        if (isReturnBuy || "mine".equals(from)) {// 从购买页面来的实名认证，直接返回购买
            finish();

        } else {// 从底部跳转过来的 直接到首页
            startActivity(new Intent(PersonalAuthActivity.this, MainTabActivity.class));
            finish();
        }
    }

    /**
     * Sends the verification form. The form values are read on the UI thread in onPreExecute
     * because doInBackground cannot read views.
     */
    class GetPersonAuthTask extends AsyncTask<String, Void, AuthResultEntity> {
        private Dialog mDialog;
        private String city, name, idNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            city = cityText.getText().toString();
            name = nameEdit.getText().toString();
            idNo = idNoEdit.getText().toString();
            // mDialog belongs to this task instance, so a new dialog is always shown. Dismissing
            // it, by the user or by onPostExecute, calls cancel(true) on the task.
            if (mDialog == null) {
                mDialog = Utils.showProcessDialog(mContext, "正在提交认证信息,请稍后...");

                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected AuthResultEntity doInBackground(String... params) {

            Map<String, String> map = new HashMap<String, String>();
            // The query carries only "test" = "0"; the form travels as a JSON body.
            map.put("test", "0");

            // The default headers get the user's sfut and sfyt tokens from the userInfo loaded in
            // onCreate.
            Map<String, String> headMap = Apn.getHeads();
            headMap.put("sfut", userInfo.SfutCookie);
            headMap.put("sfyt", userInfo.sfyt);

            Gson gson = new Gson();
            PersonalAuthEntity entity = new PersonalAuthEntity();
            entity.city = city;
            entity.realName = name;
            entity.identityCard = idNo;
            // Gson serializes city, realName, identityCard and a one-entry map from the uploaded
            // URL to 1.
            identityCardUrlMap = new HashMap<String, Integer>();// 上传后的图片url
            identityCardUrlMap.put(url, 1);
            entity.identityCardUrl = identityCardUrlMap;
            String gsonStr = gson.toJson(entity);

            AuthResultEntity result = null;
            try {
                // Any exception is printed and swallowed, so doInBackground returns null.
                result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "qual/individual/authe", true, map, headMap,
                        gsonStr, AuthResultEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(AuthResultEntity result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // A null result ends with the dialog dismissed and no message shown.
            if (result != null) {
                if (isCancelled())
                    return;
                if (result != null) {
                    // Code "1" means success. The cached user gets the name, customerType 1, the
                    // city and BStatus 3, and is saved through mApp.
                    if ("1".equals(result.code)) {
                        userInfo.displayName = name;
                        userInfo.customerType = 1;
                        userInfo.BCity = city;
                        userInfo.BStatus = 3;
                        mApp.setUserInfo(userInfo);

                        Utils.toast(PersonalAuthActivity.this, "认证成功");
                        // Unlike the back buttons, from = "mine" is not checked here, so that
                        // entry point goes to MainTabActivity after success.
                        if (isReturnBuy) {// 如果是返回到购买页面，直接结束该类
                            finish();
                        } else {// 其他情况返回首页
                            startActivity(new Intent(PersonalAuthActivity.this,
                                    MainTabActivity.class));
                            finish();
                        }
                    } else {
                        // Any other code shows the server's message, and the user stays on the
                        // form.
                        Utils.toast(PersonalAuthActivity.this, result.message);
                    }
                } else {
                    try {
                        Utils.toast(PersonalAuthActivity.this, "网络连接异常，请重试");
                    } catch (Exception e) {
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to read the uploaded card image. It reuses the shared dialog left open by
     * UploadImagTask when one is still set.
     */
    class RecognitionIdCardTask extends AsyncTask<String, Void, IdCardRecognitionEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected IdCardRecognitionEntity doInBackground(String... params) {

            Map<String, String> map = new HashMap<String, String>();
            // Sends the uploaded image URL and asks for the front side of the card.
            map.put("imageUrl", url);
            map.put("idCardSide", "front");

            Map<String, String> headMap = Apn.getHeads();
            headMap.put("sfut", userInfo.SfutCookie);
            headMap.put("sfyt", userInfo.sfyt);

            IdCardRecognitionEntity result = null;
            try {
                // Exceptions are printed and give a null result.
                result = HttpApi.HttpGet("/thirdparty/baidubce/ocr/idcard", map, headMap,
                        IdCardRecognitionEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(IdCardRecognitionEntity result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the shared field lets the next upload open a new progress dialog.
            dialog = null;

            if (result != null) {
                if (isCancelled())
                    return;
                if (result != null) {
                    if ("1".equals(result.getCode())) {
                        // Only stateId 1 fills in the recognized name and number; any other state
                        // or code clears both fields. Either setText goes through the text watcher
                        // and refreshes the submit button.
                        if (result.getData().getStateId() == 1) {
                            nameEdit.setText(result.getData().getRealname());
                            idNoEdit.setText(result.getData().getIdcard());
                        } else {
                            nameEdit.setText("");
                            idNoEdit.setText("");
                        }
                    } else {
                        nameEdit.setText("");
                        idNoEdit.setText("");
                    }
                } else {
                    Utils.toast(PersonalAuthActivity.this, "网络连接异常，请重试");
                    nameEdit.setText("");
                    idNoEdit.setText("");
                }
            }
            super.onPostExecute(result);

            // Unlocks the fields after any completed recognition, including a null result, so the
            // user can type the values by hand. A cancelled task never gets here, so the fields
            // stay locked until another photo is recognized.
            nameEdit.setFocusable(true);//可编辑
            nameEdit.setFocusableInTouchMode(true);//可编辑
            idNoEdit.setFocusable(true);//可编辑
            idNoEdit.setFocusableInTouchMode(true);//可编辑
        }
    }

    /**
     * Uploads the single file at imagePath under the "pic" field and returns the list of URLs it
     * gets back.
     */
    class UploadImagTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {


            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("city", userInfo.BCity);
            pairs.put("agentid", userInfo.getPassportID());
            ArrayList<String> items = new ArrayList<String>();
            items.add(imagePath);
            return HttpApi.uploadFiles(
                    items, "pic");
        }

        @Override
        protected void onPreExecute() {
            // Opens the shared progress dialog unless one already exists or the activity is
            // finishing. No dismiss listener is attached, so dismissing this dialog does not
            // cancel the upload.
            if (dialog == null) {
                if (!isFinishing())
                    dialog = Utils.showProcessPicDialog(
                            PersonalAuthActivity.this, "正在上传...", 100);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (isCancelled())
                return;
            // An empty list or first entry counts as a failed upload. A successful one stores the URL and
            // chains straight into recognition.
            if (result != null && !result.isEmpty() && !result.get(0).equals("")) {
                // The dialog stays open on success, so RecognitionIdCardTask takes it over and
                // dismisses it when recognition finishes.
                url = result.get(0);

                new RecognitionIdCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // A failed upload leaves url at its earlier value, so the URL of an earlier
                // successful upload is kept.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                Utils.toast(mContext, "上传头像失败，请稍后再试!");
            }
        }
    }

}
