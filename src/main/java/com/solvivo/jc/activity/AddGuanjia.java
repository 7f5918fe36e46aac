/*
 * Runs the screen where a steward fills in a profile: avatar, real name, city, industry start
 * date, introduction and protocol acceptance. It then either registers the steward (edit mode 0)
 * or updates an existing profile (any other mode). onCreate binds views, reads intent extras, may
 * fetch an experience score, and seeds the province table on a worker thread. The first window
 * focus loads the saved profile into the fields and snapshots them. The avatar flows from camera
 * or gallery through a crop step to ImageUploadTask, which sets logoUrl. A successful registration
 * posts a delayed message to the handler, which logs in and opens MainActivity. The back paths
 * compare the form against the snapshot before leaving.
 */
package com.solvivo.jc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.Province;
import com.solvivo.jc.db.ProvinceDao;
import com.solvivo.jc.db.SolvivoHomeProvinceDBOpenHelper;
import com.solvivo.jc.entity.AdminUserInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.StewardExperienceInfo;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.ImageFileUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PasswordUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.PictureImageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 管家注册页面
 */
public class AddGuanjia extends BaseActivity {

    private EditText nameEdit;// 真实姓名string
    private EditText introEdit;// 个人介绍
    private TextView cityText;// 经营城市
    private TextView protocolText;// 建材网络服务协议
    /**
     * Shows the industry start date as styled HTML, such as 2015年06月  - 至今. In edit mode its plain
     * text is compared with originalDate to detect changes.
     */
    private TextView dateText;
    /**
     * Shows the introduction length against a fixed 200, refreshed on every text change by
     * setIntroWatcher.
     */
    private TextView inputCountText;
    private TextView companyNameText;// 公司名称
    private ImageView faceImage;// 头像图片
    private ImageView protocolIndicator;// 是否接受协议的指示
    private LinearLayout cityLayout;// 经营城市布局
    private LinearLayout commitLayout;// 提交按鈕布局
    private LinearLayout backLayout;// 页面返回按钮
    /**
     * Holds the camera target file created when an avatar option is picked. It is replaced by a
     * fresh file to receive the crop output in onActivityResult.
     */
    private File photoFile;
    private String imagePath;
    /**
     * Set to 1 for the camera and 2 for the gallery, then copied into pictureInfo.Type after
     * cropping.
     */
    private int pictureType;
    /**
     * Built after a crop and read by ImageUploadTask on its background thread for the image path.
     */
    private PictureImageInfo pictureInfo;

    /**
     * Avatar URL. Both submit paths refuse to continue while it is empty. It is filled from the
     * user's stored logo in edit mode, or by ImageUploadTask after an upload.
     */
    private String logoUrl;
    private CityDao cityDao;
    private DistrictDao districtDao;
    private ProvinceDao provinceDao;
    /**
     * The phone number, name and id come from the intent extras phonenumber, soufunname and
     * soufunid. They are sent with register or update and copied into the user info when
     * registration succeeds.
     */
    private String phoneNumber;
    private String solvivoName;
    private String solvivoId;
    /**
     * Dash-separated date sent to the server. It starts as minDate once the profile loads and is
     * then replaced by each date-picker confirmation, even an empty one.
     */
    private String industryDate;
    /**
     * Date part of the server's industry date, with 2010-01-01 used when it is missing, null or
     * 1900-01-01. It is the fallback for both date display and isDateValid.
     */
    private String minDate;
    /**
     * Unlike the other views, this one is not looked up in bindViews; it carries a ViewInject
     * annotation with its id.
     */
    @ViewInject(id = R.id.tv_GcenterExperiencePoint)
    private TextView experienceText;
    /**
     * Snapshot of the application's user info taken in onCreate. Its knowcurrent value picks which
     * logo field is read and written in edit mode.
     */
    private UserInfo userInfo;

    /**
     * Request code used when starting ChangeCityActivity; onActivityResult matches it to read the
     * cityname extra.
     */
    private int cityRequestCode = 400;
    private int altRequestCode = 401;
    /**
     * Starts as accepted. toggleProtocol flips it, and both submit paths stop with a toast while
     * it is false.
     */
    private boolean agreementAccepted = true;
    /**
     * Read from the isEdit extra. Submit treats every value other than 0 as an update, while
     * isFormUnchanged reports a change for any value other than 0 or 1.
     */
    private int editMode = 0; // 0为注册，1为编辑
    /**
     * These snapshots stay empty until the profile load finishes or fails. Only originalLogo is
     * set earlier, in onCreate, when edit mode has a stored logo.
     */
    private String originalName = "";
    private String originalLogo = "";
    private String originalDate = "";
    private String originalIntro = "";
    /**
     * Ensures loadAdminInfo runs on the first focus gain only.
     */
    private boolean firstFocus = true;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is posted 2000 ms after a successful registration and starts the automatic
            // login; other codes are ignored.
            if (msg.what == 1) {
                autoLogin();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The profile is fetched on the first gain of window focus rather than in onCreate. Clearing
     * the flag stops later focus gains, such as returning from the city picker, from reloading the
     * profile and overwriting edits.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            loadAdminInfo();
            firstFocus = false;
        }
    }

    /**
     * Records the name, date text and introduction as they stand, so isFormUnchanged can tell
     * whether the user has edited them since the load.
     */
    private void saveOriginalValues() {
        originalName = nameEdit.getText().toString();
        originalDate = dateText.getText().toString();
        originalIntro = introEdit.getText().toString();
    }

    /**
     * setView must run before bindViews because the lookups need the inflated layout. bindViews
     * must run before checkExperience and the text setters, which write to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.add_steward);
        closeTitle();// 关闭自带title
        userInfo = mApp.getUserInfo2();
        bindViews();
        checkExperience();
        // 城市名称。
        if (!StringUtils.isEmpty(mApp.getUserInfo2().cityname)) {
            // A trailing 市 is dropped from the stored city, so 北京市 shows as 北京. In edit mode the
            // next block overwrites this with the unmodified city name.
            cityText.setText(mApp.getUserInfo2().cityname.replace("市", ""));
        }
        setListeners();
        setIntroWatcher();
        phoneNumber = getIntent().getStringExtra("phonenumber");
        solvivoName = getIntent().getStringExtra("soufunname");
        solvivoId = getIntent().getStringExtra("soufunid");
        editMode = getIntent().getIntExtra("isEdit", 0);
        // getTitleText returns either the role name or the fixed prompt. Comparing with that
        // prompt colours the text blue only when a role name exists.
        companyNameText.setText(getTitleText());
        if(!getTitleText().equals("提交您的资料，审核后可获得相应权限")) {
        	companyNameText.setTextColor(getResources().getColor(R.color.blue123));
        }
        // In edit mode the logo comes from ebs_logo when knowcurrent is 0, or oa_logo when it is
        // 5. For any other value logoUrl stays null, so the avatar must be uploaded again before
        // submit passes.
        if (editMode == 1) {
            if (userInfo.knowcurrent == 0) {// ebs
                logoUrl = userInfo.ebs_logo;
            } else if (userInfo.knowcurrent == 5) {
                logoUrl = userInfo.oa_logo;
            }
            if (!StringUtils.isEmpty(logoUrl)) {
                originalLogo = logoUrl;
            }
            cityText.setText(userInfo.cityname);
            ImageLoader2.getInstance().displayImage(mContext,logoUrl,faceImage);
        }
        // Seeding the province table reads an asset and writes the database, so it runs off the
        // main thread and onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadProvinces();
            }
        }).start();
        Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "完善资料");
    }

    /**
     * The experience score is shown and requested only for users whose ebs_type is the string 4;
     * for others the view keeps its layout visibility.
     */
    private void checkExperience() {
        if (userInfo != null && "4".equals(userInfo.ebs_type)) {
            experienceText.setVisibility(View.VISIBLE);
            loadExperience();
        }
    }

    /**
     * 获取经验值
     */
    private void loadExperience() {
        // Requests message exptop for the current soufunid. The score only updates the label and
        // is not used elsewhere.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "exptop");
        params.put("soufunid", userInfo.soufunid);
        AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleExperience((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils2.showToast(mContext,"网络异常，经验值获取失败");
            }

            // On issuccess 1 the label reads, for example, 经验值120,打败了35%的同行 for a value of 120 and
            // a proportion of 35. Other results toast the server's error message, and parse
            // exceptions are only printed.
            public void handleExperience(String t) {
                StewardExperienceInfo stedwardExpInfo = new StewardExperienceInfo();
                try {
                    stedwardExpInfo = JsonParser2.parse(t,StewardExperienceInfo.class);
                    if ("1".equals(stedwardExpInfo.issuccess)) {
                        experienceText
                                .setText("经验值" + stedwardExpInfo.experiencevalue + ",打败了" + stedwardExpInfo.topproportion
                                        + "%的同行");
                    } else {
                        ToastUtils2.showToast(mContext,stedwardExpInfo.errormessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(t);
            }
        }, true);

    }

    /**
     * The role name wins when present; otherwise a fixed prompt to submit details for review is
     * used.
     */
    private String getTitleText() {
        UserInfo info = mApp.getUserInfo2();
        String title;
        if (!StringUtils.isEmpty(info.rolename)) {
            title = info.rolename;
        } else {
            title = "提交您的资料，审核后可获得相应权限";
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取管家的个人信息
     */
    private void loadAdminInfo() {
        // Fetches the saved profile with method name AdminUserInfo and no extra parameters. Every
        // branch below fills the fields, closes the loading dialog and, except for a blank
        // response, takes the snapshot.
        mHttpApi.sendRequestWithInterface(paramFactory("v3.7", "AdminUserInfo", null), new AjaxCallBack() {
            // Created in onStart, so each dismiss below relies on onStart having run first. The
            // default date text below reads 2010年1月 until a server date replaces it.
            private Dialog loadingDialog;
            // 默认入行日期
            Spanned defaultDateText = Html.fromHtml("<font color=\"#4b95f2\">2010</font>年"
                    + "<font color=\"#4b95f2\">1</font>月" + "  - 至今");

            @Override
            public void onSuccess(Object t) {
                handleAdminInfo((String) t);
            }

            // A blank response changes nothing but closes the loading dialog. If info is null,
            // info.cityname below throws; the catch closes the dialog and saves the original values.
            public void handleAdminInfo(String t) {
                // A blank response changes nothing on screen. A parsed profile fills the
                // introduction, name, city and date.
                super.onSuccess(t);
                boolean isEmpty = StringUtils.isEmpty(t);
                AdminUserInfo info = null;
                String[] split;
                try {
                    if (!isEmpty) {
                        info = JsonParser.parse(t, AdminUserInfo.class);
                        if (info != null) {
                            String industrydate;
                            if (!StringUtils.isEmpty(info.industrydate)) {
                                industrydate = info.industrydate;
                            } else {
                                industrydate = "2010-01-01";
                            }
                            if (!StringUtils.isEmpty(industrydate)) {
                                // A value with a time part keeps only the date, so 2015-06-01
                                // 00:00:00 becomes 2015-06-01 and the label becomes 2015年06月  -
                                // 至今.
                                if (industrydate.contains(" ")) {
                                    String[] str = industrydate.split(" ");
                                    minDate = str[0];
                                } else {
                                    minDate = industrydate;
                                }
                                // 1900-01-01 is treated like a missing date and replaced with
                                // 2010-01-01.
                                if (minDate.equals("1900-01-01")) {
                                    minDate = "2010-01-01";
                                }
                                if (!StringUtils.isEmpty(minDate) && minDate.contains("-")) {
                                    split = minDate.split("-");
                                    defaultDateText = Html.fromHtml("<font color=\"#4b95f2\">" + split[0]
                                            + "</font>年<font color=\"#4b95f2\">" + split[1] + "</font>月  - 至今");
                                }
                            }
                            introEdit.setText(info.introduction);
                            nameEdit.setText(info.truename);
                        } else {
                            minDate = "2010-01-01";
                            introEdit.setText("");
                        }
                        if (!StringUtils.isEmpty(info.cityname)) {
                            cityText.setText(info.cityname);
                        } else {
                            // Without a server city, the user's stored city is used with 市
                            // removed, matching the onCreate rule.
                            cityText.setText(mApp.getUserInfo2().cityname.replace("市", ""));
                        }
                        // industryDate takes minDate so validation and submit use the loaded date
                        // until the picker changes it. The snapshot is taken last so it holds the
                        // filled-in values.
                        dateText.setText(defaultDateText);
                        industryDate = minDate;
                        loadingDialog.dismiss();
                        saveOriginalValues();
                    } else {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    saveOriginalValues();
                }
            }

            // A failed load clears the name and introduction and shows the default date. The
            // snapshot then records these cleared values, so any later typing counts as a change.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                nameEdit.setText("");
                minDate = "2010-01-01";
                introEdit.setText("");
                dateText.setText(defaultDateText);
                loadingDialog.dismiss();
                saveOriginalValues();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = ToastUtils2.createProgressDialog(mContext, "加载中...");
            }
        }, true);
    }

    /**
     * 选择城市的页面跳转
     */
    private void openCityPicker() {
        // Opens the same city picker as the city row's click branch, using cityRequestCode so
        // onActivityResult can read the chosen name.
        Intent intent = new Intent(this, ChangeCityActivity.class);
        startActivityForResult(intent, cityRequestCode);
    }


    /**
     * Each lookup depends on the ids in the add_steward layout set in onCreate; a missing id
     * leaves the field null and the later setters throw.
     */
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.et_improve_gjnername);// 真实姓名string
        dateText = (TextView) findViewById(R.id.wokeDate);
        introEdit = (EditText) findViewById(R.id.wokeIntroduce);// 个人介绍
        inputCountText = (TextView) findViewById(R.id.inputNum);
        companyNameText = (TextView) findViewById(R.id.tv_companyname_improve_regist);// 公司名称
        cityText = (TextView) findViewById(R.id.tv_improve_city);// 经营城市
        faceImage = (ImageView) findViewById(R.id.iv_gj_face);// 头像图片
        protocolText = (TextView) findViewById(R.id.tv_protocal);// 建材网络服务协议
        cityLayout = (LinearLayout) findViewById(R.id.ll_select_city);// 经营城市布局
        commitLayout = (LinearLayout) findViewById(R.id.ll_gz_regist_commit);// 提交按鈕布局
        backLayout = (LinearLayout) findViewById(R.id.ll_improve_regist_back);// 页面返回按钮
        protocolIndicator = (ImageView) findViewById(R.id.iv_protocal_indicator);
    }

    private void setListeners() {
        faceImage.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        AuthDBManager dbm = new AuthDBManager(this);
        List<AuthDBInfo> list = dbm.getVisibleAuthList();
        // The city row gets a click listener only when AuthDBManager returns no visible auth
        // entries. Otherwise the city cannot be changed from this screen.
        if (list != null && list.size() > 0) {

        } else {
            cityLayout.setOnClickListener(this);
        }
        dateText.setOnClickListener(this);
        introEdit.setOnClickListener(this);
        commitLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        protocolIndicator.setOnClickListener(this);
        nameEdit.setOnClickListener(this);

        introEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down in the introduction box, the parent is asked not to steal
                // the gesture, so the box can scroll its own text. This is released on ACTION_UP,
                // and returning false leaves normal EditText handling intact.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    private void setIntroWatcher() {
        introEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count uses the raw length, spaces included, so abc followed by one space
                // shows 4/200.
                String trim = s.toString();
                int length = trim.length();
                inputCountText.setText(length + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 加载省份，地区
     */
    private void loadProvinces(){
        // The table is seeded from assets only when empty, so repeated visits do not insert
        // duplicates.
        provinceDao = ProvinceDao.getProvinceDao(getApplicationContext());
        // A count of zero or less triggers seeding from Province.xml in the assets.
        if (provinceDao.queryCount() <= 0) {
            try {
                InputStream insProvince = getResources().getAssets().open("Province.xml");
                try {
                    // Parses the province entries from the asset stream with JsonParser2 before
                    // any database work begins.
                    ArrayList<Province> list = JsonParser2.parseList(insProvince, "province", Province.class);
                    // The database is opened around the inserts and closed in the finally block
                    // even if an insert throws. Parse and insert errors are printed and leave the
                    // table partly filled or empty.
                    SolvivoHomeProvinceDBOpenHelper.getInstance(getApplicationContext()).openDB();
                    try {
                        for (Province item : list) {
                            provinceDao.insert(item);
                        }
                    } finally {
                        SolvivoHomeProvinceDBOpenHelper.getInstance(getApplicationContext()).closeDB();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The asset stream is closed whatever happens above. An IOException from
                    // opening or closing is caught by the outer handler and only printed.
                    insProvince.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button follows the same rule as the hardware back key: leave at once
            // if nothing changed, otherwise ask first.
            case R.id.ll_improve_regist_back:
                if (isFormUnchanged()) {
                    finish();
                } else {
                    showDiscardDialog();
                }
                break;
            case R.id.iv_gj_face:
                Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "上传头像");
                // Item 0 starts the camera, item 1 the gallery, and item 2 (cancel) falls to the
                // default branch and does nothing.
                String[] items = new String[] { "拍照上传", "手机相册", "取消" };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setItems(items,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new file is created for every choice, including the gallery
                                // and cancel. A null result is checked only for the camera, which
                                // needs the file as its output.
                                photoFile = ImageFileUtils.createImageFile();
                                switch (which) {
                                    case 0:
                                        if (photoFile == null) {
                                            ToastUtils2.showToast(mContext,"sd卡不可用");
                                        } else {
                                            pictureType = 1;
                                            // Camera results come back under 101 and gallery
                                            // results under 102. Both then go through
                                            // ImageFileUtils.startCrop, whose result is read under
                                            // 106.
                                            startActivityForResult(CameraIntentUtils.getCameraIntent(photoFile), 101);
                                        }
                                        break;
                                    case 1:
                                        pictureType = 2;
                                        Intent intent = new Intent(Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, 102);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.et_improve_gjnername:
                Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "输入姓名");
                break;
            case R.id.ll_select_city:
                Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "选择城市");
                Intent intentr = new Intent(this, ChangeCityActivity.class);
                startActivityForResult(intentr, cityRequestCode);
                break;
            case R.id.wokeDate:
                // The popup starts from the current label text. On confirm, the chosen date is
                // stored even when empty, and the label is rebuilt from it or, when it is empty,
                // from minDate.
                final DatePickerPopup da = new DatePickerPopup(this,2,dateText.getText().toString(),new DatePickerPopup.DateSelectListener() {  
                    @Override  
                    public void confirmClick(String date) {
                        industryDate = date;
                        String[] split;
                        if (!StringUtils.isEmpty(date)) {
                            split = date.split("-");
                        } else {
                            split = minDate.split("-");
                        }
                        // The string must contain a dash, since index 1 is read. A pick of 2018-03
                        // shows as 2018年03月  - 至今.
                        String yyyy = split[0];
                        String MM = split[1];
                        dateText.setText(Html.fromHtml("<font color=\"#4b95f2\">" + yyyy
                                + "</font>年<font color=\"#4b95f2\">" + MM + "</font>月  - 至今"));
                    } 
                });
                // The popup is anchored to the window's decor view at the bottom centre, with no
                // offset.
                da.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.iv_protocal_indicator:
                toggleProtocol();
                break;
            case R.id.tv_protocal:
                Intent intent = new Intent(this, ProtocalActivity.class);
                startActivity(intent);
                break;
            // Both modes check in the same order: avatar, name, city, agreement, allowed name
            // characters, date. The first failure toasts and stops, and only a fully valid form is
            // submitted.
            case R.id.ll_gz_regist_commit:
                Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-注册", "点击", "提交");
                if(editMode == 0){
                    if (StringUtils.isEmpty(logoUrl)) {
                        ToastUtils2.showToast(this,"请上传头像");
                    } else if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                        ToastUtils2.showToast(this,"请填写姓名");
                    } else if (StringUtils.isEmpty(cityText.getText().toString())) {
                        ToastUtils2.showToast(this,"请选择城市");
                    } else if(!agreementAccepted){
                        ToastUtils2.showToast(this,"请勾选《建材帮网络服务使用协议》");
                    }else if(!TextUtil.isValidName(nameEdit.getText().toString())){
                        ToastUtils2.showToast(this,"姓名只能使用数字、字母、汉字或下划线字符");
                    }else if(!isDateValid()){
                        ToastUtils2.showToast(this,"不能晚于今天");
                    } else {
                        submitRegister();
                    }
                }else {
                    if (StringUtils.isEmpty(logoUrl)) {
                        ToastUtils2.showToast(this,"请上传头像");
                    } else if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                        ToastUtils2.showToast(this,"请填写姓名");
                    } else if (StringUtils.isEmpty(cityText.getText().toString())) {
                        ToastUtils2.showToast(this,"请选择城市");
                    } else if(!agreementAccepted){
                        ToastUtils2.showToast(this,"请勾选《建材帮网络服务使用协议》");
                    }else if(!TextUtil.isValidName(nameEdit.getText().toString())){
                        ToastUtils2.showToast(this,"姓名只能使用数字、字母、汉字或下划线字符");
                    }else if(!isDateValid()){
                        ToastUtils2.showToast(this,"不能晚于今天");
                    } else {
                        submitUpdate();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed by returning true, so the activity closes only through finish or the
     * discard dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFormUnchanged()) {
                    finish();
                } else {
                    showDiscardDialog();
                }
                return true;
            default:
                break;
        }
        // Other keys are passed to the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In register mode the form counts as unchanged only when the name, logo and city are all
     * empty, so a city prefilled in onCreate already counts as a change. The date and introduction
     * are ignored.
     */
    private boolean isFormUnchanged(){
        boolean flag;
        if (editMode == 0) {
            if (StringUtils.isEmpty(nameEdit.getText().toString())
                    && StringUtils.isEmpty(logoUrl)
                    && StringUtils.isEmpty(cityText
                    .getText().toString())) {
                flag = true;
            } else {
                flag = false;
            }
        } else if (editMode == 1) {
            // In edit mode the normalized name and introduction, the logo (null treated as empty)
            // and the raw date text must all equal the snapshot. The city is not compared.
            if (TextUtil.normalize(nameEdit.getText().toString()).equals(TextUtil.normalize(originalName))
                    && (logoUrl == null ? "" : logoUrl).equals(originalLogo)
                    && dateText.getText().toString()
                    .equals(originalDate)
                    && TextUtil.normalize(introEdit.getText().toString()).equals(TextUtil.normalize(originalIntro))) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Choosing 是 closes the dialog and finishes the activity, dropping edits; choosing 否 only
     * closes the dialog.
     */
    private void showDiscardDialog(){
        new CustomDialog.Builder(this)
            .setTitle("提示")
            .setMessage("是否放弃本次修改")
            .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                    finish();
                }
            })
            .setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    /**
     * The icon is always switched together with the flag, so the indicator matches the value the
     * submit check reads.
     */
    private void toggleProtocol() {
        if (agreementAccepted) {
            protocolIndicator.setImageResource(R.drawable.indicator_unselected);
            agreementAccepted = false;
        } else {
            protocolIndicator.setImageResource(R.drawable.indicator_selected);
            agreementAccepted = true;
        }
    }

    @Override
    protected void handleHeaderEventlift() {
        super.handleHeaderEventlift();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The decor view is redrawn before any result is handled, whatever the request code.
        getWindow().getDecorView().invalidate();// 刷新屏幕
        // A camera cancel only shows a toast. Any other camera result crops the file whose Uri was
        // passed to the camera.
        if (requestCode == 101) {
            if (resultCode == RESULT_CANCELED) {// 取消
                ToastUtils2.showToast(mContext,"取消上传");
            } else {
                // 相机
                ImageFileUtils.startCrop(Uri.fromFile(photoFile), this);
            }
        } else if (requestCode == 102 && data != null) {
            // 相册选取
            ImageFileUtils.startCrop(data.getData(), this);
        } else if (requestCode == 106) {
            // After a crop, a new file and ImageFileUtils.getCropResultPath give the image path,
            // and pictureInfo bundles it with the source type. A valid image starts the upload;
            // otherwise the returned string is shown as the toast.
            if (resultCode == RESULT_CANCELED) {
                ToastUtils2.showToast(mContext,"取消上传");
            } else {
                photoFile = ImageFileUtils.createImageFile();
                imagePath = ImageFileUtils.getCropResultPath(data, photoFile);
                pictureInfo = new PictureImageInfo();
                pictureInfo.ImagePath = imagePath;// 图片地址
                pictureInfo.Type = pictureType;// 相机或图库
                pictureInfo.uri = Uri.fromFile(photoFile);
                if (ImageFileUtils.isValidImage(imagePath)) {
                    new ImageUploadTask().execute();
                } else {
                    ToastUtils2.showToast(mContext,imagePath);
                }
            }
        } else if (requestCode == cityRequestCode) {
            // A non-cancelled city result copies the cityname extra into the label; the name is
            // shown exactly as returned.
            if (resultCode != RESULT_CANCELED) {
                String cityName = data.getStringExtra("cityname");
                cityText.setText(cityName);
            }
        }
    }

    /**
     * 提交注册消息
     */
    private void submitRegister() {
        // The dialog is created here but shown only in onStart. It is closed on success and on
        // failure before any toast.
        final Dialog showDialog = ToastUtils2.createProgressDialog(mContext, "正在提交请稍等...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("GjLogoUrl", logoUrl);
        params.put("SolvivoName", solvivoName);
        params.put("Mobile", phoneNumber);
        params.put("TrueName", nameEdit.getText().toString());
        params.put("City", cityText.getText().toString());
        params.put("IndustryDate", industryDate);
        params.put("Introduction", introEdit.getText().toString());
        // Posts method RegisterGJ with the avatar URL, name, mobile, true name, city, industry
        // date and introduction.
        mHttpApi.postRequest(paramFactory("v3.7",false,"RegisterGJ",params,true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleRegisterResult((String)t);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showDialog.dismiss();
                ToastUtils2.showToast(AddGuanjia.this,"网络连接异常，请检查网络连接");
            }
            @Override
            public void onStart() {
                super.onStart();
                showDialog.show();
            }
            // A null parse result changes nothing and shows no toast. On issuccess 1 the in-memory
            // user info is switched to knowcurrent 0 and given the submitted values, which
            // autoLogin reads next.
            public void handleRegisterResult(String t){
                super.onSuccess(t);
                showDialog.dismiss();
                RequestResult rr = JsonParser.parse(t, RequestResult.class);
                if (rr != null) {
                    if (rr.issuccess.equals("1")) {
                    	UserInfo info = mApp.getUserInfo2();
                    	info.knowcurrent = 0;//ebs
                    	info.soufunname = solvivoName;
                    	info.soufunid = solvivoId;
                    	info.soufunmobile = phoneNumber;
                    	info.cityname = cityText.getText().toString();
                    	info.ebs_logo = logoUrl;
                    	info.realname = nameEdit.getText().toString();
                    	// The account is saved only when both name and password are present.
                    	if(!StringUtils.isEmpty(info.soufunname)&&!StringUtils.isEmpty(info.password))
                    		mApp.getAccountManager().saveLoginInfo(info.soufunname,info.password, true);
                        // The 2000 ms delay runs before the handler calls autoLogin. This page is
                        // not finished here, so it stays on the back stack under MainActivity.
                        handler.sendEmptyMessageDelayed(1, 2000);
                    } else {
                    	ToastUtils2.showToast(AddGuanjia.this,rr.errormessage);
                    }
                }
            }
        }, true);
    }

    /**
     * Logs in with loginstyle 2, using the name stored during registration and the password
     * encoded by PasswordUtils from that name and the stored password.
     */
    private void autoLogin(){
        HashMap<String , String> login = new HashMap<String , String>();
        login.put("loginstyle", "2");
        login.put("username",mApp.getUserInfo2().soufunname);
        login.put("userpwd",PasswordUtils.encodePassword(mApp.getUserInfo2().soufunname,mApp.getUserInfo2().password));
        final Dialog mProcessDialog = ToastUtils2.createProgressDialog(mContext, "正在登录...");
        mHttpApi.sendRequestWithInterface(paramFactory("v4.5", true, "EBSLogin",
                login, false), new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleLoginResult((String)t);
            }

            @Override
            public void onStart() {
                super.onStart();
                mProcessDialog.show();
            }

            // An empty reply shows a timeout toast, and issuccess 0 shows the server error. Any
            // exception, a null parse included, shows a generic network toast instead.
            public void handleLoginResult(String t) {
                super.onSuccess(t);
                mProcessDialog.dismiss();
                if (StringUtils.isEmpty(t)) {
                    ToastUtils2.showToast(mContext,"网络连接超时，请稍后再试！");
                } else {
                    try {
                        UserInfo info = JsonParser2.parse(t, UserInfo.class);
                        if (info.issuccess.equals("0")) {
                            ToastUtils2.showToast(mContext,info.errormessage);
                        } else {
                            // A successful login is stored with knowcurrent 0. realname falls back
                            // to ebs_realname, and the city is copied into CityHolder before
                            // MainActivity starts.
                            info.knowcurrent = 0;
                            if (StringUtils.isEmpty(info.realname)) {
                                info.realname = info.ebs_realname;
                            }
                            mApp.setUserInfo(info);
                            CityHolder.cityName = info.cityname;
                            AddGuanjia.this.startActivity(new Intent(mContext, MainActivity.class));
                        }
                    } catch (Exception e) {
                        ToastUtils2.showToast(mContext,"网络出现问题！请重新登录");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mProcessDialog.dismiss();
                ToastUtils2.showToast(mContext,"网络不稳定，请稍后再试！");
            }
        }, true);
    }

    /**
     * 提交更新消息
     */
    public void submitUpdate() {
        // Unlike registration, the update sends the current soufunid as cursoufunid, with key
        // names Logo, Realname, CityName and Industrydate.
        final Dialog showDialog = ToastUtils2.createProgressDialog(mContext, "正在提交修改...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Logo", logoUrl);
        params.put("cursoufunid", solvivoId);
        params.put("Realname", nameEdit.getText().toString());
        params.put("CityName", cityText.getText().toString());
        params.put("Industrydate", industryDate);
        params.put("Introduction", introEdit.getText().toString());
        mHttpApi.postRequest(paramFactory("v3.7",false,"UpdateAdminUserInfo",params,true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleUpdateResult((String)t);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showDialog.dismiss();
                ToastUtils2.showToast(AddGuanjia.this,"网络连接异常，请检查网络连接");
            }
            @Override
            public void onStart() {
                super.onStart();
                showDialog.show();
            }
            // On issuccess 1 the user info takes the new logo, city and names, then the page
            // finishes. A null parse result shows a network toast, and other failures show the
            // server message.
            public void handleUpdateResult(String t){
                super.onSuccess(t);
                showDialog.dismiss();
                RequestResult rr = JsonParser.parse(t, RequestResult.class);
                if (rr != null) {
                    if (rr.issuccess.equals("1")) {
                    	// The logo goes to ebs_logo or oa_logo by knowcurrent. The following lines
                    	// also assign ebs_logo whatever knowcurrent is.
                    	if (userInfo.knowcurrent == 0) {
                    		mApp.getUserInfo2().ebs_logo = logoUrl;
                    	} else if (userInfo.knowcurrent == 5) {
                    		mApp.getUserInfo2().oa_logo = logoUrl;
                    	}
                    	mApp.getUserInfo2().ebs_logo=  logoUrl;
                    	mApp.getUserInfo2().cityname = cityText.getText().toString();
                    	mApp.getUserInfo2().realname = nameEdit.getText().toString();
                    	mApp.getUserInfo2().ebs_logo = logoUrl;
                    	mApp.getUserInfo2().ebs_realname = nameEdit.getText().toString();
                        finish();
                    } else {
                    	ToastUtils2.showToast(AddGuanjia.this,rr.errormessage);
                    }
                } else {
                	ToastUtils2.showToast(AddGuanjia.this,"网络连接异常，请检查网络连接");
                }
            }
        }, true);
    }

    /**
     * Today is formatted as yyyy-MM-dd and compared with industryDate, or with minDate when
     * industryDate is empty. Only a result of exactly 1 from StringUtils.compareDate fails. When
     * both dates are empty the result stays 0 and the check passes.
     */
    public boolean isDateValid() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        int compare_date = 0;
        if (!StringUtils.isEmpty(industryDate)) {
            compare_date = StringUtils.compareDate(df.format(curDate), industryDate);
        } else if (StringUtils.isEmpty(industryDate) && !StringUtils.isEmpty(minDate)) {
            compare_date = StringUtils.compareDate(df.format(curDate), minDate);
        }
        if (compare_date == 1) {
            return false;
        }
        return true;
    }

    /**
     * The upload runs in the background. logoUrl is set only after a successful upload, so a failed
     * upload keeps any earlier logo and shows the toast.
     */
    public class ImageUploadTask extends AsyncTask<Void, Void, String> {
        /**
         * Created along with the task on the main thread, because onActivityResult builds the
         * task; it is shown in onPreExecute and closed in onPostExecute.
         */
        Dialog progressDialog = ToastUtils2.createProgressDialog(mContext, "正在上传头像...");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the image path from the activity's pictureInfo, which onActivityResult fills
            // before execute. The returned URL, possibly empty, is passed to onPostExecute.
            String url = ImageUploader.upload(AddGuanjia.this.pictureInfo.ImagePath);
            LogUtils.debug("message", "图片地址：" + AddGuanjia.this.pictureInfo.ImagePath);
            LogUtils.debug("message", "图片url：" + url);
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. An empty result toasts a failure, and a non-empty one
            // becomes logoUrl and is loaded into the avatar view.
            progressDialog.dismiss();
            if (StringUtils.isEmpty(result)) {
                ToastUtils2.showToast(mContext,"上传失败");
            } else {
            	logoUrl = result;
            	ImageLoader2.getInstance().displayImage(mContext,result,faceImage);
            }
        }
    }
}
