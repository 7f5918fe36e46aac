/*
 * Runs a phone-number sign-up screen. The user enters a mobile number, requests an SMS code, types
 * the code and a 6–16 character alphanumeric password, picks one of two identities and a service
 * city, then submits. The city is filled in by a location callback registered in onCreate, or
 * replaced by the value the city picker returns. Captcha, registration and login requests go
 * through httpClient with AjaxCallBack handlers, and the flags isSendingCode and isRegistering
 * keep a second request from being sent while one is pending. Depending on the registration reply,
 * the screen either opens a profile-completion page for the chosen identity or logs in at once and
 * routes by the returned account types.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.jc.entity.PassWordorRegisterResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.CipherUtils;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 *  快速注册页面
 */
public class FastRegisterActivity extends BaseActivity implements LocationHelper.LocationCallback {

    private EditText phoneEdit;

    private EditText captchaEdit;

    private EditText passwordEdit;

    private TextView commitText;

    private TextView captchaButton;

    private TextView tipText;

    private TextView cityText;

    private TextView identityText;

    private LinearLayout identityLayout;

    /**
     * Holds 0 until the user picks an identity in showIdentityDialog, which sets it to 1 or 2.
     * validateAndRegister accepts only 1 or 2, and the value decides which profile page opens
     * after registration.
     */
    private int identityType;


    /**
     * Created in the registration onStart and dismissed on every reply path, so it stays null
     * until the first registration request starts.
     */
    private Dialog registerDialog;

    /**
     * Progress dialog shown while location runs; onLocationSuccess and onLocationFailed both
     * dismiss it.
     */
    private Dialog locateDialog;

    /**
     * Set only from the city picker result in onActivityResult.
     */
    private String selectedCityName;

    /**
     * Placeholder text put into cityText when no city is known. validateAndRegister compares
     * cityText against it to detect that no city has been chosen yet.
     */
    private SpannableString selectHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before bindListeners attaches listeners to them.
        setView(R.layout.fast_register);
        setTitle("装修帮注册");
        initViews();
        bindListeners();
        initInputAndTracking();
        // Created before location starts, because either location callback may put this hint into
        // cityText.
        this.selectHint = new SpannableString("请选择");
        // The dialog exists before startLocation so that the callback always has a dialog to
        // dismiss.
        this.locateDialog = ToastUtils.showProgressDialog(this.context, "正在定位...");
        this.mApp.getCacheHelper().setLocationCallback(this);
        this.mApp.getCacheHelper().startLocation();
    }

    @Override
    protected void onDestroy() {
        // Interrupting makes the countdown thread's sleep throw, so its loop returns instead of
        // posting further ticks.
        if (this.countdownThread != null) {
            this.countdownThread.interrupt();
        }
        // Drops ticks already queued, so the handler does not update the button after the activity
        // is gone.
        this.countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        this.phoneEdit = ((EditText)findViewById(R.id.et_regist_phonenumber));
        this.captchaEdit = ((EditText)findViewById(R.id.et_regist_captcha));
        this.passwordEdit = ((EditText)findViewById(R.id.et_create_password));
        this.commitText = ((TextView)findViewById(R.id.tv_ll_regist_commit));
        this.captchaButton = ((TextView)findViewById(R.id.tv_regist_captcha));
        this.tipText = ((TextView)findViewById(R.id.tv_register_tip));
        this.cityText = ((TextView)findViewById(R.id.tv_city));
        this.identityText = ((TextView)findViewById(R.id.tv_choose_ebs));
        this.identityLayout = ((LinearLayout)findViewById(R.id.ll_choose_ebs));
    }

    private void bindListeners() {
        this.captchaButton.setOnClickListener(this);
        this.commitText.setOnClickListener(this);
        this.tipText.setOnClickListener(this);
        this.passwordEdit.addTextChangedListener(this.passwordWatcher);
        this.cityText.setOnClickListener(this);
        this.identityLayout.setOnClickListener(this);
    }

    private void initInputAndTracking() {
        setLeft1("返回");
        // Numeric keypad for the code, phone keypad for the number.
        this.captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-注册");
		LogUtils.debug("tag", LogUtils.versionName + "-" + LogUtils.appName + "-注册");
    }

    public void onClick(View v) {
        super.onClick(v);
        String categoryName = "";
        // All three inputs are read and trimmed on every click, whichever view was tapped.
        String phoneNumber = this.phoneEdit.getText().toString().trim();
        String verifyCode = this.captchaEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_regist_captcha:
                categoryName = "获取验证码";
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", categoryName);
                requestCaptcha(phoneNumber);
                break;
            case R.id.tv_ll_regist_commit:
                // The click event is recorded after validation, whether or not validation passed.
                validateAndRegister(phoneNumber, verifyCode, password);
                categoryName = "下一步";
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", categoryName);
                break;
            case R.id.tv_register_tip:
                categoryName = "装修帮网络服务协议";
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", categoryName);
                Intent intent = new Intent(this, ProtocalActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_city:
                Intent cintent = new Intent(this, ChangeCityActivity.class);
                cintent.putExtra("city", this.cityText.getText().toString().trim());
                cintent.putExtra("isregister", true);
                // Request code 101 is the one onActivityResult checks for the picked city.
                startActivityForResult(cintent, 101);
                break;
            case R.id.ll_choose_ebs:
            	showIdentityDialog();
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 101 with a returned Intent update the city. resultCode is not
        // checked, so any returned Intent carrying "cityname" is applied.
        if ((data != null) && (requestCode == 101)) {
            this.selectedCityName = data.getStringExtra("cityname").toString().trim();
            cityText.setText(this.selectedCityName);
        }
    }

    private void requestCaptcha(String phoneNumber) {
        // An empty number and then a malformed number are each rejected with a toast before any
        // network call is made.
        if (StringUtils.isNullOrEmpty(phoneNumber))
            ToastUtils.showToast(this.context, "请输入手机号");
        else if (!(StringUtils.isMobileNumber(phoneNumber))) {
            ToastUtils.showToast(this.context, "请输入正确的手机号");
        } else
            sendCaptcha(phoneNumber);
    }

    /**
     * Set true in the request's onStart and cleared on reply or failure; while it is true,
     * sendCaptcha returns at once, so repeated taps during a request send nothing.
     */
    private boolean isSendingCode = false;
    private void sendCaptcha(final String numbers) {
    	if(isSendingCode){
    		return;
    	}
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Mobile", numbers);
        // buildRequestUrl builds the request from an API version, the method name
        // "RegisterSendCode" and the Mobile parameter.
        this.httpClient.get(buildRequestUrl("4.5.0", true, "RegisterSendCode", params, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object x0) {
                handleCaptchaResponse((String) x0);
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isSendingCode = false;
                LogUtils.debug("SendZhuCeYZM", "请求失败");
                ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时！请稍后再试");
            }

            public void onStart() {
            	super.onStart();
            	isSendingCode = true;
                LogUtils.debug("SendZhuCeYZM", "开始请求");
            }

            // The flag is cleared first, so any outcome allows another request. A null body, an
            // unparseable body and a parse exception all show the same timeout toast. issuccess
            // "1" locks the button and starts the countdown, "0" shows the server's errormessage,
            // and any other value gives no feedback.
            public void handleCaptchaResponse(String s){
                super.onSuccess(s);
                CaptchaInfo result = null;
                LogUtils.debug("SendZhuCeYZM", "请求成功");
                isSendingCode = false;
                if (s == null) {
                    ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时！请稍后再试");
                    return;
                }
                try {
                    LogUtils.debug("SendZhuCeYZM", "开始解析");
                    LogUtils.debug("SendZhuCeYZM", "解析数据" + s);
                    result = JsonParser.parse(s, CaptchaInfo.class);
                    if (result != null) {
                        if (result.issuccess.equals("1")) {
                            // The button stays unclickable until the countdown reaches 0 and
                            // resetCaptchaButton makes it clickable again.
                            FastRegisterActivity.this.captchaButton.setClickable(false);
                            FastRegisterActivity.this.countdownThread = new Thread(FastRegisterActivity.this.countdownRunnable);
                            FastRegisterActivity.this.countdownThread.start();
                            ToastUtils.showToast(FastRegisterActivity.this.context, "发送验证码请求成功");
                        } else if (result.issuccess.equals("0")) {
                            ToastUtils.showToast(FastRegisterActivity.this.context, result.errormessage);
                        } 
                    } else {
                        LogUtils.debug("SendZhuCeYZM", "解析为空");
                        ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时！请稍后再试");
                    }
                } catch (Exception e) {
                    LogUtils.debug("SendZhuCeYZM", "解析异常");
                    e.printStackTrace();
                    ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时！请稍后再试");
                }
            }
        }, Boolean.valueOf(true));
    }

    /**
     * Start value of the countdown. The loop runs from this value down to 0 inclusive, so 60 gives
     * 61 ticks one second apart.
     */
    private short countdownSeconds = 60;
    private Thread countdownThread;

    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // The thread sleeps before each send, so tick 60 arrives after 1 second and tick 0
            // after 61 seconds. An interrupt returns before tick 0 is sent, so the button is not
            // reset that way.
            for (int i = FastRegisterActivity.this.countdownSeconds; i >= 0; i--) {
                try {
                    Thread.sleep(1000L);
                    FastRegisterActivity.this.countdownHandler.sendEmptyMessage(i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * main thread's looper. The countdown thread's messages are therefore handled on the UI
     * thread, where touching captchaButton is allowed.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left. 0 restores the button, and any other value, for
            // example 45, shows "(45s)" in gray.
            if (msg.what == 0)
                FastRegisterActivity.this.resetCaptchaButton();
            else {
                FastRegisterActivity.this.captchaButton.setText("重新发送(" + msg.what + "s)");
                FastRegisterActivity.this.captchaButton.setTextColor(FastRegisterActivity.this.getResources().getColor(R.color.gray));
            }
        }
    };

    private void resetCaptchaButton() {
        this.captchaButton.setClickable(true);
        this.captchaButton.setText("获取验证码");
        this.captchaButton.setTextColor(getResources().getColor(R.color.light_blue));
    }

    /**
     * The checks run in a fixed order, and only the first failure is reported: number present,
     * number valid, code present, password present, length 6 to 16, letters and digits only,
     * identity chosen, city not the placeholder, and city known to CityDao. For example, a
     * 5-character password is reported as too short even when no identity has been chosen yet.
     */
    private void validateAndRegister(String phoneNumber, String verificationCode, String passwrod) {

        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            ToastUtils.showToast(this.context, "请输入手机号");
        } else if (!(StringUtils.isMobileNumber(phoneNumber))) {
            ToastUtils.showToast(this.context, "请输入正确的手机号");
        } else if (StringUtils.isNullOrEmpty(verificationCode))
            ToastUtils.showToast(this.context, "请输入验证码");
        else if (StringUtils.isNullOrEmpty(passwrod))
            ToastUtils.showToast(this.context, "请输入密码");
        else if ((passwrod.length() < 6) || (passwrod.length() > 16))
            ToastUtils.showToast(this.context, "密码只能是6到16位");
        else if (!(com.solvivo.jc.utils.StringUtils.isAlphanumeric(passwrod)))
            ToastUtils.showToast(this.context, "密码只能输入英文、数字");
        else if (this.identityType != 1 && this.identityType != 2) {
            ToastUtils.showToast(this.context, "请选择注册身份");
        } else if (this.cityText.getText().toString().trim().equals(this.selectHint.toString().trim()))
			ToastUtils.showToast(this.context, "请先选择服务城市");
        else if(CityDao.getCityDao(context).isHaveCity(cityText.getText().toString().trim()
        		.replace("市", ""))){
        	submitRegister(phoneNumber, verificationCode, passwrod);
        }else{
        	ToastUtils.showToast(this.context, "定位城市不在服务范围内，请您手动选择");
        }

    }
    /**
     * 防止重复点击
     */
    private boolean isRegistering = false;
    /**
     * 注册的城市
     */
    private String cityNameForRegister = "";
    /**
     * 提交注册
     * @param number
     * @param verificationCode
     * @param password
     */
    private void submitRegister(final String number, String verificationCode, final String password) {
    	if(isRegistering){
    		return;
    	}

        // Uses the same stripped city form that passed the CityDao check, and this form is sent to
        // the server.
        this.cityNameForRegister = cityText.getText().toString().replace("市", "");

        // Final copies let the anonymous callback keep the submitted number and password for
        // UserInfo.
        final String mobile = number;
        final String pwd = password;
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("Mobile", number);
        paris.put("CheckCode", verificationCode);
        paris.put("Pwd", password);
        paris.put("City", cityNameForRegister);
        // The registration type is always sent as "0" by this screen.
        paris.put("Type", "0");
        this.httpClient.get(buildRequestUrl("3.7.0", true, "RegisterZxb", paris, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object x0) {
                handleRegisterResponse((String) x0);
            }

        	@Override
        	public void onStart() {
        		super.onStart();
        		isRegistering = true;
                // The dialog is created here, not before the call, so it appears only once the
                // request actually starts.
                registerDialog = ToastUtils.showProgressDialog(FastRegisterActivity.this.context, "注册...");
        	}

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isRegistering = false;
                // Dialog and toast are skipped when the context is no longer valid, for example
                // after the activity has gone.
                if (!ToastUtils.isContextInvalid(FastRegisterActivity.this.context)) {
                    FastRegisterActivity.this.registerDialog.dismiss();
                    ToastUtils.showToast(FastRegisterActivity.this.context, "网络请求失败，请稍后重试！");
                }
            }

            // issuccess "1" branches on ishas4s. A value other than "0" or "1" saves a partial
            // UserInfo and opens a profile page chosen by identityType. "0" or "1" leads to
            // loginAfterRegister. Any other issuccess shows the server's errormessage.
            public void handleRegisterResponse(String t){
                super.onSuccess(t);
                isRegistering = false;
                FastRegisterActivity.this.registerDialog.dismiss();
                if (StringUtils.isNullOrEmpty(t)) {
                    FastRegisterActivity.this.registerDialog.dismiss();
                    ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时，请稍后再试！");
                } else {
                    try {
                        PassWordorRegisterResult object = JsonParser.parse(t, PassWordorRegisterResult.class);
                        if (object != null) {
                            if ("1".equals(object.issuccess)) {
                                // The stored UserInfo keeps the submitted number and password, not
                                // values read back from the fields.
                                if ((!object.ishas4s.equals("0")) && (!object.ishas4s.equals("1"))) {
                                    UserInfo info = new UserInfo();
                                    info.soufunid = object.soufunid;
                                    info.soufunname = object.soufunname;
                                    info.soufunmobile = mobile;
                                    info.password = pwd;
                                    info.cityname = FastRegisterActivity.this.cityNameForRegister;
                                    FastRegisterActivity.this.mApp.setUserInfo(info);
                                    // identityType only ever holds 0, 1 or 2, and validation
                                    // rejected 0, so exactly one of this branch and the next one
                                    // runs.
                                    if (FastRegisterActivity.this.identityType == 1) {
                                    	Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "我是工长");
                                        Intent mIntent = new Intent(FastRegisterActivity.this.context, ImproveRegistrationForemanActivity.class);
                                        mIntent.putExtra("phonenumber", mobile);
                                        mIntent.putExtra("soufunname", object.soufunname);
                                        mIntent.putExtra("soufunid", object.soufunid);
                                        mIntent.putExtra("isEdit", 0);
                                        FastRegisterActivity.this.startActivity(mIntent);
                                    }

                                    if (FastRegisterActivity.this.identityType == 2) {
                                    	Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-注册", "点击", "我是设计师");
                                        Intent mIntent = new Intent(FastRegisterActivity.this.context, ImproveRegistrationActivity.class);
                                        mIntent.putExtra("phonenumber", mobile);
                                        mIntent.putExtra("soufunname", object.soufunname);
                                        mIntent.putExtra("soufunid", object.soufunid);
                                        mIntent.putExtra("isEdit", 0);
                                        FastRegisterActivity.this.startActivity(mIntent);
                                    }
                                } else {
                                    // The login that follows rereads the phone and password fields
                                    // instead of using the values that were submitted.
                                    FastRegisterActivity.this.loginAfterRegister();
                                }
                            } else {
                                FastRegisterActivity.this.registerDialog.dismiss();
                                ToastUtils.showToast(FastRegisterActivity.this.context, object.errormessage);
                            }
                        } else {
                            FastRegisterActivity.this.registerDialog.dismiss();
                            ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时，请稍后再试！");
                        }
                    } catch (Exception e) {
                        FastRegisterActivity.this.registerDialog.dismiss();
                        ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时，请稍后再试！");
                    }
                }
            }
        }, Boolean.valueOf(true));
    }

    /**
     * Sends loginstyle "2" with the trimmed phone text as username and a password produced by
     * CipherUtils.encryptCredentials from both the number and the password.
     */
    private void loginAfterRegister() {
        HashMap<String, String> login = new HashMap();
        login.put("loginstyle", "2");
        login.put("username", this.phoneEdit.getText().toString().trim());
        login.put("userpwd", CipherUtils.encryptCredentials(this.phoneEdit.getText().toString().trim(),
                this.passwordEdit.getText().toString().trim()));
        // The dialog is created here but shown in onStart and dismissed on reply or failure.
        final Dialog mProcessDialog = ToastUtils.showProgressDialog(this.context, "正在登录...");
        this.httpClient.get(buildRequestUrl("3.7.0", true, "RetLoginEncrypt", login, false), new AjaxCallBack() {
            @Override
            public void onSuccess(Object x0) {
                handleLoginResponse((String) x0);
            }

            public void onStart() {
                super.onStart();
                mProcessDialog.show();
            }

            // On success the account category comes from the signs of ebs_type and is4s_type. Both
            // negative gives 0, both non-negative gives 3, only ebs_type non-negative gives 1, and
            // only is4s_type non-negative gives 2. For example, "-1" and "2" give 2. Non-numeric
            // values throw during parsing and end in the catch toast.
            public void handleLoginResponse(String t){
                super.onSuccess(t);
                mProcessDialog.dismiss();
                if (StringUtils.isNullOrEmpty(t)) {
                    ToastUtils.showToast(FastRegisterActivity.this.context, "网络连接超时，请稍后再试！");
                } else {
                    try {
                        UserInfo info = JsonParser2.parse(t,
                                UserInfo.class);
                        if (info.issuccess.equals("0")) {
                            ToastUtils.showToast(FastRegisterActivity.this.context, info.errormessage);
                        } else {
                            int categroy = 0;
                            if ((Integer.parseInt(info.ebs_type) < 0) && (Integer.parseInt(info.is4s_type) < 0)) {
                                categroy = 0;
                            } else if ((Integer.parseInt(info.ebs_type) >= 0) && (Integer.parseInt(info.is4s_type) >= 0)) {
                                categroy = 3;
                            } else if ((Integer.parseInt(info.ebs_type) >= 0) && (Integer.parseInt(info.is4s_type) < 0)) {
                                categroy = 1;
                            } else {
                                categroy = 2;
                            }
                            Intent intent;
                            Intent mIntent;
                            // Category 0 has no role yet, so the user info is saved with
                            // knowcurrent -1, no login state is stored, and the user is sent to
                            // pick an identity.
                            if (categroy == 0) {
                                info.knowcurrent = -1;
                                info.username = info.soufunname;
                                info.password = FastRegisterActivity.this.passwordEdit.getText().toString().trim();
                                FastRegisterActivity.this.mApp.setUserInfo(info);
                                mIntent = new Intent(FastRegisterActivity.this.context, SelectIdentityActivity.class);
                                mIntent.putExtra("soufunid", info.soufunid);
                                mIntent.putExtra("soufunname", info.soufunname);
                                mIntent.putExtra("phonenumber", info.soufunmobile);
                                FastRegisterActivity.this.startActivity(mIntent);
                            } else if ((categroy == 1) || (categroy == 3)) {
                                info.knowcurrent = 0;
                                info.logo = info.ebs_logo;
                                info.realname = info.ebs_realname;
                                // Login state is stored before MainActivity starts, using the
                                // current field values.
                                FastRegisterActivity.this.mApp.getLoginManager()
                                        .setLoginState(FastRegisterActivity.this.phoneEdit.getText().toString().trim(),
                                        FastRegisterActivity.this.passwordEdit.getText().toString().trim(), true);
                                info.username = info.soufunname;
                                info.password = FastRegisterActivity.this.passwordEdit.getText().toString().trim();
                                FastRegisterActivity.this.mApp.setUserInfo(info);
                                AppSettings.cityName = info.cityname;
                                intent = new Intent(
                                        FastRegisterActivity.this.context,
                                        MainActivity.class);
                                FastRegisterActivity.this.startActivity(intent);
                                // The chat service is started every time; SynchImService is
                                // started only when it is not already running.
                                FastRegisterActivity.this.startService(new Intent(
                                        FastRegisterActivity.this.context,
                                        TelviVel_ChatService.class));
                                if (!Utils.isServiceRunning(
                                        FastRegisterActivity.this.context,
                                        SynchImService.class.getName()))
                                    FastRegisterActivity.this.startService(new Intent(
                                            FastRegisterActivity.this.context,
                                            SynchImService.class));
                            } else {
                                // Category 2 uses the is4s profile fields, and knowcurrent takes
                                // the parsed is4s_type, for example 2.
                                info.knowcurrent = Integer.parseInt(info.is4s_type);
                                info.logo = info.is4s_logo;
                                info.realname = info.is4s_realname;
                                FastRegisterActivity.this.mApp.getLoginManager()
                                        .setLoginState(FastRegisterActivity.this.phoneEdit.getText().toString().trim(),
                                        FastRegisterActivity.this.passwordEdit.getText().toString().trim(), true);
                                info.username = info.soufunname;
                                info.password = FastRegisterActivity.this.passwordEdit.getText().toString().trim();
                                FastRegisterActivity.this.mApp.setUserInfo(info);
                                AppSettings.cityName = info.cityname;
                                intent = new Intent(
                                        FastRegisterActivity.this.context,
                                        MainActivity.class);
                                FastRegisterActivity.this.startActivity(intent);
                                FastRegisterActivity.this.startService(new Intent(
                                        FastRegisterActivity.this.context,
                                        TelviVel_ChatService.class));
                                if (!Utils.isServiceRunning(
                                        FastRegisterActivity.this.context,
                                        SynchImService.class.getName()))
                                    FastRegisterActivity.this.startService(new Intent(
                                            FastRegisterActivity.this.context,
                                            SynchImService.class));
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(FastRegisterActivity.this.context, "网络出现问题！请重新登录");
                    }
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mProcessDialog.dismiss();
                ToastUtils.showToast(FastRegisterActivity.this.context, "网络不稳定，请稍后再试！");
            }
        }, Boolean.valueOf(true));
    }

    /**
     * Caps typed input at 16 characters. beforeTextChanged keeps a snapshot of the text, and when
     * the length reaches exactly 17 the snapshot is restored and the cursor moved to the end.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        String previousText = "";

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.previousText = s.toString();
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 17) {
                ToastUtils.showToast(FastRegisterActivity.this.context, "输入字符超出16位");
                // setText runs the watcher again with the 16-character snapshot, which does not
                // meet the 17 test, so there is no loop. A paste that makes the text longer than
                // 17 skips this check, and validateAndRegister still rejects lengths over 16.
                FastRegisterActivity.this.passwordEdit.setText(previousText);
                FastRegisterActivity.this.passwordEdit.setSelection(FastRegisterActivity.this.passwordEdit.getText().length());
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onLocationSuccess(LocationInfo locationInfo) {
        this.locateDialog.dismiss();
        if (!StringUtils.isNullOrEmpty(locationInfo.getCity())) {
            this.cityText.setText(locationInfo.getCity().trim().replace("市",""));
        } else {
            this.cityText.setText(this.selectHint);
        }

    }

    @Override
    public void onLocationFailed() {
        this.locateDialog.dismiss();
        ToastUtils.showToast(this.context, "定位失败");
        this.cityText.setText(this.selectHint);
    }

    /**
     * Builds a bottom sheet with two identity choices and a cancel button. Each choice sets both
     * the label and identityType, and cancel keeps the earlier choice. Removing the decor padding
     * and setting full width, wrap-content height and bottom gravity makes the sheet span the
     * screen's lower edge; these attributes are applied before the content is set and the dialog
     * shown.
     */
    public void showIdentityDialog() {
        final Dialog dlg = new Dialog(this, R.style.DialogFull);
        View mChooseDialogView = View.inflate(this.context, R.layout.dialo_fastregister, null);
        TextView tv_gongzhang = (TextView) mChooseDialogView.findViewById(R.id.tv_gongzhang);
        TextView tv_shejishi = (TextView) mChooseDialogView.findViewById(R.id.tv_shejishi);
        TextView tv_cancel = (TextView) mChooseDialogView.findViewById(R.id.tv_cancel);
        tv_gongzhang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FastRegisterActivity.this.identityText.setText("工长");
                FastRegisterActivity.this.identityType = 1;
                dlg.dismiss();
            }
        });
        tv_shejishi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FastRegisterActivity.this.identityText.setText("设计师");
                FastRegisterActivity.this.identityType = 2;
                dlg.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(mChooseDialogView);
        dlg.show();
    }
}
