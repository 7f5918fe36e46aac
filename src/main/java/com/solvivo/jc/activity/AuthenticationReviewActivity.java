/*
 * Lets a signed-in user appeal their real-name verification: they type a real name and ID number,
 * choose the card type, add photos of the ID's front and back, and confirm with an SMS code sent
 * to the account's phone. Each photo is uploaded in the background as soon as it is picked, and
 * the returned URL is kept in frontImageUrl or backImageUrl. Submitting first checks the form
 * locally, then ConfirmCodeTask checks the code with the server, and only a "true" reply starts
 * SubmitIdCardTask, which sends every field. The three build*Param methods read the activity
 * fields that onClick and the tasks fill in, so those fields must be set before each task runs.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ResultMyMoneyCount;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

public class AuthenticationReviewActivity extends BaseActivity{
    TextView userNameView;//用户名
    EditText realNameEdit;//真实姓名
    EditText idNumberEdit;//身份证号
    TextView idTabView;//居民身份证
    TextView oldIdTabView;//老版身份证
    ImageView frontIdImage;//图片正面
    ImageView backIdImage;//图片反面
    TextView phoneView;//手机号
    Button obtainCodeButton;//获取验证码
    EditText captchaEdit;//验证码
    Button submitButton;//提交申诉

    private String pendingUrl;
    private UserInfo userInfo;
    private String mobile;//手机号
    private String realName;//姓名
    private String idNumber;//身份证号
    /**
     * Filled in on the upload task's background thread with the URL returned for the front photo;
     * submitting is refused while it is null or empty.
     */
    private String frontImageUrl;//正面图片
    private String backImageUrl;//反面图片
    /**
     * Changed only by the two card-type tabs and sent as CardType; it starts at 1, which matches
     * the tab highlighted in onCreate.
     */
    private int cardType=1;//证件类型  1:居民身份证，2：老版身份证
    /**
     * The file the camera is told to write into; onActivityResult reads it back for request 101.
     */
    private File imageFile;
    private String captchaCode;
    private int pickType;
    /**
     * Shared by all three build*Param methods, and each call overwrites it. If encryption throws,
     * the method returns whatever this field held before, or null on the first call.
     */
    private String encryptedParam;
    /**
     * Set together with imageSide when a photo slot is tapped. The upload task later reads both,
     * so a photo is assigned to whichever slot was tapped most recently.
     */
    private ImageView targetImageView = null;
    private int imageSide;
    private String spareUrl;
    private SmsCountDownTimer countDownTimer;

    /**
     * Holds the chosen picture's URI and type; onActivityResult fills it and UploadIdImageTask
     * reads the URI.
     */
    PictureImageInfo pictureInfo=new PictureImageInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.authentication_review);
        setTitle("实名认证申诉");
        setLeft1("返回");

        findViews();
        bindListeners();
        // A 60 000 ms countdown ticking every 1 000 ms, given the obtain-code button to drive.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        countDownTimer.button = obtainCodeButton;

        // Both slots start with the centred "add" drawable, which is replaced by the uploaded
        // bitmap once its URL loads.
        frontIdImage.setImageResource(R.drawable.site_add);
        frontIdImage.setScaleType(ImageView.ScaleType.CENTER);
        backIdImage.setImageResource(R.drawable.site_add);
        backIdImage.setScaleType(ImageView.ScaleType.CENTER);

        idTabView.setTextColor(getResources().getColor(R.color.blue_06));
        oldIdTabView.setTextColor(Color.BLACK);

        // The cached user info supplies the name and phone shown here, and its phone is later used
        // as the SMS target.
        userInfo = mApp.getUserInfo2();
        userNameView.setText(userInfo.soufunname);
        phoneView.setText(userInfo.soufunmobile);



    }
    /**
     * 控件事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){//居民身份证
            case R.id.tv_edid:
                cardType=1;
                selectIdType(cardType);
                break;
            case R.id.tv_lsid://老版身份证
                cardType=2;
                selectIdType(cardType);
                break;
            case R.id.btn_obtain://获取验证码
                // The SMS goes to the account's stored phone, not to any typed number. The
                // countdown starts before the request is sent, whatever the request's outcome.
                mobile = userInfo.soufunmobile;
                countDownTimer.start();
                new SendCodeTask().execute();
                break;
            case R.id.btn_submit://提交申诉
                realName = realNameEdit.getText().toString().trim();
                idNumber = idNumberEdit.getText().toString().trim();
                captchaCode = captchaEdit.getText().toString();
                // The whole form must pass before anything is sent. The chain below reports only
                // the first failing check, in this order: empty name, a name with any character
                // outside U+4E00–U+9FA5, empty ID, an ID length other than 15 or 18, missing front
                // URL, missing back URL, empty code. For example, the name "张三" with a
                // 17-character ID gives "请输入正确的身份证号". The name and ID are trimmed, but the code is
                // not.
                if (StringUtils.isNullOrEmpty(realName)||StringUtils.isNullOrEmpty(idNumber)||StringUtils.isNullOrEmpty(frontImageUrl)||StringUtils.isNullOrEmpty(backImageUrl)||StringUtils.isNullOrEmpty(captchaCode)||!realName.toString().matches("^[\\u4E00-\\u9FA5]+$")||!(idNumber.length()==15||idNumber.length()==18)) {
                    if (StringUtils.isNullOrEmpty(realName)) {
                        ToastUtils2.showToast(mContext, "请输入真实姓名");
                    } else if (!realName.toString().matches("^[\\u4E00-\\u9FA5]+$")) {
                        ToastUtils2.showToast(mContext, "请输入正确格式姓名");
                    } else if (StringUtils.isNullOrEmpty(idNumber)) {
                        ToastUtils2.showToast(mContext, "请输入身份证号");
                    } else if (!(idNumber.length()==15||idNumber.length()==18)) {
                        ToastUtils2.showToast(mContext, "请输入正确的身份证号");
                    } else if (StringUtils.isNullOrEmpty(frontImageUrl)) {
                        ToastUtils2.showToast(mContext, "请上传身份证正面");
                    } else if (StringUtils.isNullOrEmpty(backImageUrl)) {
                        ToastUtils2.showToast(mContext, "请上传身份证反面");
                    } else if (StringUtils.isNullOrEmpty(captchaCode)) {
                        ToastUtils2.showToast(mContext, "请输入验证码");
                    }
                }else{
                    // Only the code check starts here; the ID data is sent later, from
                    // ConfirmCodeTask's success branch.
                    new ConfirmCodeTask().execute();
                }
                break;
            case R.id.iv_frontid://正面
                // The target view and side are recorded before the dialog opens, so the later
                // upload fills the correct slot.
                targetImageView = frontIdImage;
                imageSide = 1;
                showPickDialog();
                break;
            case R.id.iv_reverid://反面
                targetImageView = backIdImage;
                imageSide = 2;
                showPickDialog();
                break;
        }
    }
    /**
     * 点击选择居民、老版身份证
     * @param id
     */
    private void selectIdType(int id){
        // Only 1 and 2 change the highlight; any other value leaves both tab colours as they are.
        if (id==1){
            idTabView.setTextColor(getResources().getColor(R.color.blue_06));
            oldIdTabView.setTextColor(Color.BLACK);
        }
        if (id==2){
            idTabView.setTextColor(Color.BLACK);
            oldIdTabView.setTextColor(getResources().getColor(R.color.blue_06));
        }
    }

    /**
     * 文件选择提示框
     */
    private void showPickDialog(){
        // Item index 0 opens the camera, 1 opens the gallery, and 2 ("取消") falls through to the
        // default branch and does nothing.
        String[] select = { "拍照上传", "手机相册", "取消" };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imageFile = ImageFileUtils.createImageFile();
                switch (which) {
                    case 0:
                        imageFile = ImageFileUtils.createImageFile();
                        Intent getImageByCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the photo into imageFile, handed through the FileProvider.
                        getImageByCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", imageFile));
                        // Request code 101 marks a camera result in onActivityResult.
                        startActivityForResult(getImageByCamera, 101);
                        break;
                    case 1:
                        pickType = 2;
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // Request code 102 marks a gallery result in onActivityResult.
                        startActivityForResult(intent, 102);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }
    /**
     * 获取图片
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch runs only for a picture taken; backing out of the camera leaves the
        // side as it was.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // For camera shots the upload reads the URI built from imageFile; the path from
            // getCropResultPath is only stored in ImagePath.
            String fileImage = ImageFileUtils.getCropResultPath(data, imageFile);
            pictureInfo.ImagePath = fileImage;
            pictureInfo.Type = 1;
            pictureInfo.uri = Uri.fromFile((imageFile));
            new UploadIdImageTask().execute();
        }
        // The gallery branch checks for non-null data rather than resultCode, so a cancelled pick
        // that returns no data is ignored.
        if (requestCode == 102 && data != null) {
            imageFile = ImageFileUtils.createImageFile();
            pictureInfo.ImagePath = data.getData().getPath();
            pictureInfo.Type = 2;
            pictureInfo.uri = data.getData();
            new UploadIdImageTask().execute();
        }
    }

    /**
     * Copies the picked image into a local file, uploads it, and stores the returned URL in the
     * front or back field. It returns that URL, or null when the upload gives nothing back.
     */
    class UploadIdImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            Intent intent=new Intent();
            intent.setData(pictureInfo.uri);
            ImageFileUtils.createImageFile();
            // The image is saved from an intent carrying the picked URI; the saved file's path is
            // then read from the helper's static currentPath, so this call must come first.
            ImageFileUtils.saveImageFromIntent(AuthenticationReviewActivity.this, intent);
            String imagePath = ImageFileUtils.currentPath;
            String uploadPath = null;
            // Side 1 is the front; any other value is treated as the back.
            if (imageSide==1){
                frontImageUrl=ImageUploader.upload(imagePath);
                uploadPath=frontImageUrl;
            }else{
                backImageUrl=ImageUploader.upload(imagePath);
                uploadPath=backImageUrl;
            }
            return uploadPath;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                final Dialog mDialog = ToastUtils2.createLoadingDialog(mContext, "上传成功，正在处理...");
                // The uploaded image's remote URL is loaded back as a bitmap to preview it in the
                // tapped slot. The loading dialog is dismissed on both success and failure.
                ImageLoader2.getInstance().loadBitmap(mContext,result, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap result, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        targetImageView.setImageBitmap(result);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }
                });

            } else{
                // A null result means no URL came back, so the slot keeps its previous picture and
                // its URL field stays null.
                ToastUtils2.showToast(AuthenticationReviewActivity.this, "网络不稳定，上传图片失败！");
            }
        }
    }


    private void bindListeners(){
        idTabView.setOnClickListener(this);
        oldIdTabView.setOnClickListener(this);
        frontIdImage.setOnClickListener(this);
        backIdImage.setOnClickListener(this);
        obtainCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    private void findViews(){
        userNameView= (TextView) findViewById(R.id.tv_userName);
        realNameEdit= (EditText) findViewById(R.id.et_realName);
        idNumberEdit= (EditText) findViewById(R.id.et_id);
        idTabView= (TextView) findViewById(R.id.tv_edid);
        oldIdTabView= (TextView) findViewById(R.id.tv_lsid);
        frontIdImage= (ImageView) findViewById(R.id.iv_frontid);
        backIdImage= (ImageView) findViewById(R.id.iv_reverid);
        phoneView= (TextView) findViewById(R.id.tv_phone);
        obtainCodeButton= (Button) findViewById(R.id.btn_obtain);
        captchaEdit= (EditText) findViewById(R.id.et_captcha);
        submitButton= (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 对参数进行加密
     * @return
     */
    public String buildSendCodeParam() {
        // CallTime is sent as the current local time, with milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date d1 = new Date(System.currentTimeMillis());
        String fd1 = format.format(d1);
        // Builds a JSON object by string concatenation with the keys AccreditID, PassportID,
        // CallTime and MobilePhone; mobile must already be set, which onClick does before starting
        // SendCodeTask.
        String param4 = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\"" + mApp.getUserInfo2().soufunid
                + "\",\"CallTime\":\"" + fd1
                + "\",\"MobilePhone\":\"" + mobile + "\"}";
        try {
            // CryptoUtils.KEY is passed as both the key argument and the second argument.
            encryptedParam = CryptoUtils.encrypt(param4, CryptoUtils.KEY, CryptoUtils.KEY);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return encryptedParam;
    }
    /**
     * Posts a "VerifyCodeSend_V1" message (returntype "2") with the encrypted parameter through
     * ImageUploader.request. The raw response string, or null on an exception, goes on to
     * showSendCodeResult.
     */
    private class SendCodeTask extends AsyncTask<String, Void, String>{
        private boolean cancelled;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSendCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSendCodeResult(result);
        }
        protected String requestSendCode(String... params) {
            String url = null;
            // The cancelled flag is set only in onCancelled; if it is set, no request is made and
            // null is returned.
            if (!cancelled) {
                try {
                    HashMap<String, String> itemparams = new HashMap<String, String>();
                    itemparams.put("messagename", "VerifyCodeSend_V1");
                    itemparams.put("returntype", "2");
                    itemparams.put("param", buildSendCodeParam());
                    url = ImageUploader.request(itemparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return url;
        }
        protected void showSendCodeResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // A content of "success" means the SMS was sent; any other content is shown to
                    // the user as the server's message. If parsing throws, the error is only
                    // logged and no toast appears.
                    ResultMyMoneyCount resultMyMoneyCount = JsonParser2.parse(result, ResultMyMoneyCount.class);
                    if (resultMyMoneyCount.content.equals("success")) {
                        ToastUtils2.showToast(mContext, "验证码已发送，请耐心等待。");
                    }else{
                        ToastUtils2.showToast(mContext, resultMyMoneyCount.content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
            cancelled = true;
        }
    }

    /**
     * 对参数进行加密
     * @return
     */
    public String buildConfirmCodeParam() {
        // The same payload as buildSendCodeParam, plus Code holding the captcha that the user
        // typed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date d1 = new Date(System.currentTimeMillis());
        String fd1 = format.format(d1);
        String param4 = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\"" + mApp.getUserInfo2().soufunid
                + "\",\"CallTime\":\"" + fd1 + "\",\"MobilePhone\":\"" + mobile
                + "\",\"Code\":\"" + captchaCode + "\"}";
        try {
            encryptedParam = CryptoUtils.encrypt(param4, CryptoUtils.KEY, CryptoUtils.KEY);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return encryptedParam;
    }
    private class ConfirmCodeTask extends AsyncTask<String, Void, String>{
        private boolean cancelled;
        /**
         * Created when the task object is built in onClick, shown in onPreExecute, and dismissed
         * when the result arrives.
         */
        Dialog progressDialog = ToastUtils2.createLoadingDialog(mContext, "正在提交");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestConfirmCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showConfirmCodeResult(result);
        }
        protected String requestConfirmCode(String... params) {
            String url = null;
            if (!cancelled) {
                try {
                    HashMap<String, String> itemparams = new HashMap<String, String>();
                    // Same request shape as the send-code task, with the "VerifyCodeConfirm_V1"
                    // message.
                    itemparams.put("messagename", "VerifyCodeConfirm_V1");
                    itemparams.put("returntype", "2");
                    itemparams.put("param", buildConfirmCodeParam());
                    url = ImageUploader.request(itemparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return url;
        }
        protected void showConfirmCodeResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    ResultMyMoneyCount resultMyMoneyCount = JsonParser2.parse(result, ResultMyMoneyCount.class);
                    // "true" means the code matched: after a 1 s pause the ID submission starts,
                    // and mobile is written back into the app's shared user info. "false" means a
                    // wrong code; any other content is shown as a message.
                    if (resultMyMoneyCount.content.equals("true")) {
                        Thread.sleep(1000);
                        new SubmitIdCardTask().execute();
                        mApp.getUserInfo2().soufunmobile = mobile;
                    }else if (resultMyMoneyCount.content.equals("false")){
                        ToastUtils2.showToast(mContext, "验证码有误");
                    }else{
                        ToastUtils2.showToast(mContext, resultMyMoneyCount.content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
            cancelled = true;
        }
    }

    /**
     * 对参数进行加密
     * @return
     */
    public String buildIdCardParam() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date d1 = new Date(System.currentTimeMillis());
        String fd1 = format.format(d1);
        // Carries every form value plus the auth fields. cardType is sent as the string "1" or
        // "2", and the image URLs are the ones the upload tasks returned.
        String param1 = "{\"RealName\":\"" + realName + "\",\"CardType\":\"" + cardType
                + "\",\"CardNumber\":\"" + idNumber + "\",\"FImgUrl\":\""
                + frontImageUrl + "\",\"BImgUrl\":\"" + backImageUrl
                + "\",\"MobilePhone\":\"" + mobile + "\",\"AccreditID\":\"" + LogUtils.accreditId
                + "\",\"CallTime\":\"" + fd1 + "\",\"PassportID\":\""
                + mApp.getUserInfo2().soufunid + "\"}";
        try {
            encryptedParam = CryptoUtils.encrypt(param1, CryptoUtils.KEY, CryptoUtils.KEY);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return encryptedParam;
    }
    /**
     * The final step of the flow: it sends "LabourVerifyIdCardInfo_V1" with the full encrypted ID
     * payload and then routes the user according to the reply.
     */
    private class SubmitIdCardTask extends AsyncTask<String, Void, String>{
        private boolean cancelled;
        Dialog progressDialog = ToastUtils2.createLoadingDialog(mContext, "正在加载");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSubmitIdCard(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSubmitIdCardResult(result);
        }
        protected String requestSubmitIdCard(String[] params) {
            String url = null;
            if (!cancelled) {
                try {
                    HashMap<String, String> itemparams = new HashMap<String, String>();
                    itemparams.put("messagename", "LabourVerifyIdCardInfo_V1");
                    itemparams.put("returntype", "2");
                    itemparams.put("param", buildIdCardParam());
                    url = ImageUploader.request(itemparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return url;
        }
        protected void showSubmitIdCardResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    ResultMyMoneyCount resultMyMoneyCount = JsonParser2.parse(result, ResultMyMoneyCount.class);
                    // "true" registers this activity with the application object and opens
                    // AuthenticationInfoActivity with type 2, the ID number as userId, and the
                    // real name. "false" means an appeal is already pending: it finishes every
                    // activity through the application and opens MyMoneyActivity. Anything else
                    // asks the user to resubmit.
                    if (resultMyMoneyCount.content.equals("true")) {
                        mApp.trackActivity(AuthenticationReviewActivity.this);
                        Intent intent=new Intent();
                        intent.setClass(AuthenticationReviewActivity.this,AuthenticationInfoActivity.class);
                        intent.putExtra("type",2);//2为实名认证申诉
                        intent.putExtra("userId",idNumber);//用户id即证件号
                        intent.putExtra("realName",realName);//真实姓名
                        startActivity(intent);
                    }else if (resultMyMoneyCount.content.equals("false")){
                        ToastUtils2.showToast(mContext, "您已经申诉过了，请等待客服审核");
                        mApp.finishAllActivities();
                        Intent intent=new Intent();
                        intent.setClass(AuthenticationReviewActivity.this,MyMoneyActivity.class);
                        startActivity(intent);
                    }else{
                        ToastUtils2.showToast(mContext, "数据错误，请稍后重新提交！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(mContext, "加载失败");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
            cancelled = true;
        }
    }
}
