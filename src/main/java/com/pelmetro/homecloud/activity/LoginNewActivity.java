/*
 * Runs the login screen, which offers account-and-password login, phone-and-SMS-code login and
 * WeChat authorization, and then decides which screen the signed-in user enters. The visibility of
 * tv_login_phone acts as the mode flag: visible means the password form is on screen, and gone
 * means the code form is. The click handler, page name, prefill and login task all branch on that
 * flag. A successful login through CloudLoginTask or ThirdPartyLoginTask fills tempUserInfo and
 * then runs GetManagementTask, which opens either the main tabs or role registration. Saved
 * accounts are kept in private SharedPreferences as a Java-serialized, Base64-encoded map of user
 * name to DES-encoded password, mirrored in userMap and in the userlist/passwordlist pair that
 * feeds the drop-down popup.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.BindPhoneThirdActivity;
import com.pelmetro.homecloud.activity.hc.RegisterActivity;
import com.pelmetro.homecloud.entity.LoginResultEntity;
import com.pelmetro.homecloud.entity.ManagementEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.RegisterBEntity;
import com.pelmetro.homecloud.entity.RegisterResultEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.VerificationCode;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.popupwindow.SuggestionPopWindow;
import com.pelmetro.homecloud.utils.DES;
import com.pelmetro.homecloud.utils.RsaUtils;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;
import com.solvivo.home.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mContext, mApp and setImmersionView, used throughout, are inherited through BaseActivity.
 */
public class LoginNewActivity extends BaseActivity {

    public static final int LOGINTYPE_AUTO = 0;
    public static final int LOGINTYPE_HAND = 1;
    public static final int WEB_LOGIN = 2;
    private List<String> list = new ArrayList<String>();
    /**
     * Set just before the drop-down toggles: true when the popup was already showing, so the same
     * tap closes it instead of opening a second one.
     */
    private boolean isFlag = false;
    /**
     * Holds "0" in password mode and "1" in code mode, set by the login button just before
     * CloudLoginTask starts.
     */
    private String isMobileValid = "0";
    private List<UserInfo> saveList = new ArrayList<UserInfo>();
    /**
     * Saved account names, filled from userMap in initDate and read by PopupAdapter; passwordlist
     * gets the decrypted passwords in the same loop, so one position addresses both lists.
     */
    private List<String> userlist = new ArrayList<String>();
    private List<String> passwordlist = new ArrayList<String>();
    /**
     * A single adapter instance is reused each time setPopupWindow builds a new popup, so
     * deletions made in one popup carry over to the next.
     */
    private PopupAdapter popupAdapter = new PopupAdapter();
    /**
     * Agreement address built from the solvivo.server system property, with a fixed host as the
     * fallback when the property is unset.
     */
    private String wapurl = System.getProperty("solvivo.server", "http://static.example") + "/agentcloud/agreement/net_service1.html";
    /**
     * One listener is shared by every clickable view on the screen and in the not-registered
     * dialog; it dispatches on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Closing the login screen goes straight to the main tabs and finishes this
                // activity, so Back does not return here.
                case R.id.iv_login_top:
                    Intent intent1 = new Intent(LoginNewActivity.this, MainTabActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                case R.id.btn_login:
                    // Password form on screen: both fields must be non-empty before a request is
                    // sent; each empty field shows a toast and stops the handler.
                    if (tv_login_phone.getVisibility() == View.VISIBLE) {
                        if (StringUtils.isNullOrEmpty(et_login_username.getText().toString())) {
                            Utils.toast(LoginNewActivity.this, "请输入用户名/密码");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(et_login_password.getText().toString())) {
                            Utils.toast(LoginNewActivity.this, "请输入密码");
                            return;
                        }
                        isMobileValid = "0";
                    } else {
                        // Code form on screen: a phone number and a code are both required.
                        if (StringUtils.isNullOrEmpty(et_login_phone.getText().toString())) {
                            Utils.toast(LoginNewActivity.this, "手机号不能为空");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(et_login_code.getText().toString())) {
                            Utils.toast(LoginNewActivity.this, "请输入验证码");
                            return;
                        }
                        isMobileValid = "1";
                    }
                    // CloudLoginTask reads the mode and the field values itself in onPreExecute,
                    // so nothing is passed to execute.
                    new CloudLoginTask().execute();
                    break;
                case R.id.tv_dialog_dismiss:
                    dialog.dismiss();
                    break;

                // There is no break here, so after the dialog is dismissed execution falls into
                // the phone-login case and the screen switches to the code form.
                case R.id.tv_dialog_regist:
                    dialog.dismiss();
                case R.id.tv_login_phone: // 验证码登录
                    // Hiding tv_login_phone flips the mode flag to code login; getPhone then
                    // prefills the last phone number saved after a code login.
                    tv_login_phone.setVisibility(View.GONE);
                    tv_login_password.setVisibility(View.VISIBLE);
                    ll_login_username.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                    tv_login_forget_password.setVisibility(View.GONE);
                    getPhone();
                    break;
                case R.id.login_clear_account_img: // 清除账号
                    et_login_username.setText("");
                    break;
                case R.id.rl_login_username_num: // "-"下拉框
                    // Hides the keyboard first, then toggles the saved-account popup: it opens
                    // when closed and is dismissed when showing.
                    Utils.hideSoftKeyBoard(LoginNewActivity.this);
                    if (popWindow != null && popWindow.isShowing()) {
                        isFlag = true;
                    } else {
                        isFlag = false;
                    }
                    if (!isFlag) {
                        setPopupWindow();
                    } else {
                        popWindow.dismiss();
                    }
                    break;
                case R.id.rl_login_password_hide: // 明文显示密文确认密码
                    Utils.hideSoftKeyBoard(LoginNewActivity.this);
                    ConfirmPasswordShowOnClick();
                    break;
                case R.id.login_clear_phone_img: // 清除手机
                    et_login_phone.setText("");
                    break;
                case R.id.tv_login_getcode:
                    // An empty phone shows a toast; otherwise Utils.isGetVerifiCode decides
                    // whether a code request goes out.
                    if (StringUtils.isNullOrEmpty(et_login_phone.getText().toString())) {
                        Utils.toast(LoginNewActivity.this, "请输入手机号！");
                    } else if (Utils.isGetVerifiCode(
                            mContext, et_login_phone.getText().toString()))
                        new GetVerificationCodeTask().execute();
                    break;
                case R.id.tv_login_password:
                    // Reverse of the code-login switch: tv_login_phone becomes visible again,
                    // which returns every mode check to password login, and getPhone prefills the
                    // last account name.
                    tv_login_phone.setVisibility(View.VISIBLE);
                    tv_login_password.setVisibility(View.GONE);
                    ll_login_username.setVisibility(View.VISIBLE);
                    ll_login_phone.setVisibility(View.GONE);
                    tv_login_forget_password.setVisibility(View.VISIBLE);
                    getPhone();
                    break;
                case R.id.tv_login_toregister:
                    Intent intent = new Intent();
                    intent.setClass(LoginNewActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_wx:
                    WXLogin();
                    break;
                case R.id.tv_login_forget_password:
                    startActivity(new Intent(LoginNewActivity.this,
                            ResetPasswordNewActivity.class)
                            .putExtra
                                    ("isLogin", true));
                    break;

                case R.id.tv_login_invalid:
                    // The suggestion popup is created lazily on the first tap and reused
                    // afterwards.
                    if (sp == null) {
                        sp = new SuggestionPopWindow(LoginNewActivity.this);
                    }
                    sp.show();
                    break;
            }
        }
    };
    /**
     * Close icon; tapping it opens the main tabs without logging in.
     */
    private ImageView iv_login_top;                    // 顶部关闭图标
    private EditText et_login_username;                // 用户名
    private EditText et_login_password;                // 密码
    private EditText et_login_code;                    // 验证码
    private EditText et_login_phone;
    /**
     * Its visibility is the mode flag read across the class: visible in password mode, gone in
     * code mode.
     */
    private TextView tv_login_phone;                    // 手机
    private TextView tv_login_password;                // 账号密码登录
    private ImageView iv_login_username;            // 用户名图标
    private ImageView iv_login_password;            // 密码显示图标
    private RelativeLayout rl_login_username_num;    // 列表下拉图标
    private RelativeLayout rl_login_password_hide;    // 密码明文显示
    private TextView tv_login_code_wap;            // 跳转协议
    private TextView tv_login_forget_password;        // 忘记密码
    private ImageView QQLogin;                        // QQ登录
    private ImageView weixinLogin;                    // 微信登录
    private ImageView weiboLogin;                    // 微博登录
    private ImageView baiduLogin;                    // 百度登录
    private Button btn_login;                        // 登录
    private LinearLayout ll_wx;
    private ImageView accout_clear_img;             //清空账户名
    private ImageView num_clear_img;                //清空手机号
    private LinearLayout ll_login_username;            //账号密码登录
    private LinearLayout ll_login_phone;            //手机验证码
    private TextView tv_login_getcode;                //获取验证码
    private TextView tv_login_toRegister;            //去注册页
    /**
     * Rebuilt on every open by setPopupWindow; null until the first open, which the drop-down case
     * checks before calling isShowing.
     */
    private PopupWindow popWindow;                    //弹出框
    private ListView lv_login_popupwindow;

    private String register;
    private String findPassword;
    private Dialog mProcessDialog;
    /**
     * Session data assembled by a login task and completed by GetManagementTask before it is
     * handed to the app or to role registration.
     */
    private Userinfo tempUserInfo;
    /**
     * Maps user name to DES-encoded password; stringToMap replaces it wholesale, and
     * seaveLoginUser and deletLoginUser write it back whole.
     */
    private Map<String, String> userMap;
    private ShareUtils share;
    private TextView mLoginInValid;
    private SuggestionPopWindow sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setImmersionView(R.layout.login_new_activity, true);
        // userMap and share must exist before initDate, which loads saved accounts into userMap
        // and reads the last phone through share; listeners are attached only after all views are
        // bound.
        userMap = new HashMap<String, String>();
        share = new ShareUtils(mContext);
        initView();
        initDate();
        registerListener();
    }

    private void initView() {
        accout_clear_img = (ImageView) findViewById(R.id.login_clear_account_img);
        num_clear_img = (ImageView) findViewById(R.id.login_clear_phone_img);
        iv_login_top = (ImageView) findViewById(R.id.iv_login_top);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_login_phone = (TextView) findViewById(R.id.tv_login_phone);
        tv_login_forget_password = (TextView) findViewById(R.id.tv_login_forget_password);
        ll_login_username = (LinearLayout) findViewById(R.id.ll_login_username);
        ll_login_phone = (LinearLayout) findViewById(R.id.ll_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        iv_login_username = (ImageView) findViewById(R.id.iv_login_username);
        iv_login_password = (ImageView) findViewById(R.id.iv_login_password);
        rl_login_username_num = (RelativeLayout) findViewById(R.id.rl_login_username_num);
        rl_login_password_hide = (RelativeLayout) findViewById(R.id.rl_login_password_hide);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        tv_login_getcode = (TextView) findViewById(R.id.tv_login_getcode);
        tv_login_code_wap = (TextView) findViewById(R.id.tv_login_code_wap);
        // The agreement line needs LinkMovementMethod for its ClickableSpans to receive taps; the
        // transparent highlight hides the press colour.
        tv_login_code_wap.setText(getClickableSpan());
        tv_login_code_wap.setMovementMethod(LinkMovementMethod.getInstance());
        tv_login_code_wap.setHighlightColor(Color.TRANSPARENT);
        tv_login_password = (TextView) findViewById(R.id.tv_login_password);
        mLoginInValid = (TextView) findViewById(R.id.tv_login_invalid);
        tv_login_toRegister = (TextView) findViewById(R.id.tv_login_toregister);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
    }

    /**
     * Builds the agreement text with two tappable titles, each opening BaseWebActivity with a page
     * URL and title. The offsets are character indices into str: 15 to 24 covers the first
     * bracketed title including its brackets (indices 15 to 23), and 25 to 36 covers the second
     * (25 to 35). Any change to the wording has to move these numbers too.
     */
    private SpannableString getClickableSpan() {
        String str = "首次登录将自动注册，注册即同意《注册及服务协议》和《某平台技术服务协议》";
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginNewActivity.this, BaseWebActivity.class);
                intent.putExtra("wapUrl",
                        System.getProperty("solvivo.server", "http://static.example") + "/agentcloud/agreement/net_service1.html");
                intent.putExtra("title", "注册及服务协议");
                startActivity(intent);
            }

            // Overridden only to drop the underline a ClickableSpan draws by default while keeping
            // its link colour.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 15, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginNewActivity.this, BaseWebActivity.class);
                intent.putExtra("wapUrl",
                        System.getProperty("solvivo.server", "http://static.example") + "/agentcloud/agreement/Product_service_open_platform1.html");
                intent.putExtra("title", "某平台技术服务协议");
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 25, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colour spans cover the same ranges as the click spans, so the tappable parts are shown
        // in blue.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0D72FF")), 15, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0D72FF")), 25, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Restores saved accounts, prefills fields and applies intent extras. The last password-login
     * user name from readstate is matched against the saved names; on a match, its name and
     * decrypted password are filled in. With no saved names, the drop-down arrow is hidden.
     */
    private void initDate() {
        // readstate returns an empty string when nothing is stored, so the equals call below
        // always has a non-null receiver.
        String usernamestate = readstate(); //账号密码登陆最后一次登陆的用户名
        // Replaces userMap with the stored map. When nothing is stored, the empty string decodes
        // to zero bytes and ObjectInputStream throws an EOFException, which readLoginUser catches,
        // so userMap stays the empty map made in onCreate.
        readLoginUser();
        Set<Map.Entry<String, String>> set = userMap.entrySet();
        for (Map.Entry<String, String> me : set) {
            userlist.add(me.getKey());
            try {
                // Stored values are DES-encoded; a decoding failure is only printed.
                passwordlist.add(DES.decodeDES(me.getValue(), "CHANGEME", "CHANGEME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userlist != null && userlist.size() > 0) {
            rl_login_username_num.setVisibility(View.VISIBLE);
            for (int i = 0; i < userlist.size(); i++) {
                if (usernamestate.equals(userlist.get(i))) {
                    et_login_username.setText(userlist.get(i));
                    et_login_username.setSelection(et_login_username.getText().length());
                    et_login_password.setText(passwordlist.get(i));
                }
            }
        } else {
            rl_login_username_num.setVisibility(View.GONE);
        }
        // Runs after the saved-account match, so a stored Userinfo_uid replaces the name filled in
        // above while the matched password stays.
        getPhone();
        // A "from" extra of "guide" opens the screen directly in code-login mode.
        register = getIntent().getStringExtra("from"); // 引导页点击登录跳转
        if (!StringUtils.isNullOrEmpty(register)) {
            if ("guide".equals(register)) {
                tv_login_phone.setVisibility(View.GONE);
                tv_login_password.setVisibility(View.VISIBLE);
                ll_login_username.setVisibility(View.GONE);
                ll_login_phone.setVisibility(View.VISIBLE);
            }
        }
        // A non-empty "password" extra, passed after password recovery, clears the prefilled
        // password.
        findPassword = getIntent().getStringExtra("password"); //找回密码
        if (!StringUtils.isNullOrEmpty(findPassword)) {
            et_login_password.setText("");
        }
    }

    @Override
    public String getPageName() {
        // The page name depends on the mode flag; it is an empty string when called before
        // initView has bound tv_login_phone.
        return tv_login_phone != null ? tv_login_phone.getVisibility() == View.VISIBLE ? "dl_mmdl^qt_jiajuapp" : "dl_yzmdl^qt_jiajuapp" : "";
    }

    private void registerListener() {
        accout_clear_img.setOnClickListener(onClickListener);
        num_clear_img.setOnClickListener(onClickListener);
        ll_wx.setOnClickListener(onClickListener);
        btn_login.setOnClickListener(onClickListener);
        tv_login_phone.setOnClickListener(onClickListener);
        tv_login_password.setOnClickListener(onClickListener);
        tv_login_forget_password.setOnClickListener(onClickListener);
        rl_login_username_num.setOnClickListener(onClickListener);
        rl_login_password_hide.setOnClickListener(onClickListener);
        tv_login_getcode.setOnClickListener(onClickListener);
        iv_login_top.setOnClickListener(onClickListener);
        mLoginInValid.setOnClickListener(onClickListener);
        tv_login_toRegister.setOnClickListener(onClickListener);
        // Shows the clear icon only while the name field has text; the icon's right margin is 40dp
        // when iv_login_username is shown and 8dp otherwise.
        et_login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    accout_clear_img.setVisibility(View.VISIBLE);
                    if (iv_login_username.isShown()) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, dip2px(22), dip2px(40), 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        accout_clear_img.setLayoutParams(lp);
                    } else {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.setMargins(0, dip2px(22), dip2px(8), 0);
                        accout_clear_img.setLayoutParams(lp);
                    }
                } else {
                    accout_clear_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the user name also empties the password, so clearing the account, for
                // example with the clear icon, drops the password that came with it.
                if (et_login_username.getText().length() == 0) {
                    et_login_password.setText("");
                }
            }
        });
        // Same clear-icon toggling for the phone field, without the margin change.
        et_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    num_clear_img.setVisibility(View.VISIBLE);
                } else {
                    num_clear_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Converts dp to pixels using the display density and rounds to the nearest pixel by adding
     * 0.5 before truncation: at density 2.0, 22dp gives 22 * 2.0 + 0.5 = 44.5, which truncates to
     * 44; at 1.5 it gives 33.5, which truncates to 33.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Prefills from the "phone" store by mode: password mode reads Userinfo_uid into the name
     * field, and code mode reads Userinfo_phone into the phone field. CloudLoginTask writes both
     * values after a successful login. The cursor is placed at the end, and an empty or missing
     * value leaves the field unchanged.
     */
    public void getPhone() {
        if (tv_login_phone.getVisibility() == View.VISIBLE) {
            String nameText = share.getStringForShare("phone", "Userinfo_uid");
            if (!StringUtils.isNullOrEmpty(nameText)) {
                et_login_username.setText(nameText);
                et_login_username.setSelection(et_login_username.getText().toString().length());
            }
        } else {
            String nameText = share.getStringForShare("phone", "Userinfo_phone");
            if (!StringUtils.isNullOrEmpty(nameText)) {
                et_login_phone.setText(nameText);
                et_login_phone.setSelection(et_login_phone.getText().toString().length());
            }
        }
    }

    private TextView tv_dialog_regist;    // 未注册对话框去注册
    private TextView tv_dialog_dismiss; // 未注册对话框取消
    private Dialog dialog;

    /**
     * Builds and shows the not-registered dialog; its two buttons go through the shared
     * onClickListener, whose cases dismiss the dialog field set here.
     */
    private void getDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
        tv_dialog_regist = (TextView) view.findViewById(R.id.tv_dialog_regist);
        tv_dialog_dismiss = (TextView) view.findViewById(R.id.tv_dialog_dismiss);
        tv_dialog_regist.setOnClickListener(onClickListener);
        tv_dialog_dismiss.setOnClickListener(onClickListener);
        dialog = new Dialog(this, R.style.login_unregisterphone_dialog_style);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * True while the password is shown as plain text.
     */
    private boolean isConfirmPassWordShow = false;

    /**
     * Toggles the password field between plain and masked text, swaps the eye icon to match, flips
     * isConfirmPassWordShow, and then places the cursor at the end of the text.
     */
    private void ConfirmPasswordShowOnClick() {
        // 切换密码明文/密文显示
        if (!isConfirmPassWordShow) {
            et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_login_password.setImageResource(R.drawable.login_password_up);
        } else {
            et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_login_password.setImageResource(R.drawable.login_password_down);
        }
        isConfirmPassWordShow = !isConfirmPassWordShow;
        //设置光标位置
        et_login_password.postInvalidate();
        CharSequence charSequence = et_login_password.getText();
        // The cast to Spannable is guarded before Selection moves the cursor after the last
        // character.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Creates a new popup on every open, sized to the user name field's current width and dropped
     * below that field; it is touchable and focusable and has a white background.
     */
    private void setPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.login_popupwindow, null);
        lv_login_popupwindow = (ListView) view.findViewById(R.id.lv_login_popupwindow);
        lv_login_popupwindow.setAdapter(popupAdapter);
        popWindow = new PopupWindow(view, et_login_username.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popWindow.setBackgroundDrawable(dw);
        popWindow.showAsDropDown(et_login_username);
        lv_login_popupwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Fills name and password from the same position in the two lists; each row's
                // TextView also has its own click listener in PopupAdapter that does the same.
                et_login_username.setText(userlist.get(position));
                et_login_username.setSelection((userlist.get(position)).length());
                et_login_password.setText(passwordlist.get(position));
                popWindow.dismiss();
            }
        });
    }

    /**
     * 保存登录用户列表
     */
    private void seaveLoginUser(String userName, String passWord) {
        // Adds or replaces the entry for userName with the DES-encoded password, then writes the
        // whole userMap back as one serialized string under "login_userinfo"; a repeated name
        // overwrites its earlier password. commit writes synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("login_userinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String userString = "";
        String desPwd = "";
        try {
            desPwd = DES.encodeDES(passWord, "CHANGEME", "CHANGEME");
            userMap.put(userName, desPwd);
            userString = mapToString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("login_userinfo", userString);
        editor.commit();
    }

    /**
     * 删除已保存用户
     */
    private void deletLoginUser(Map<String, String> map, String string) {
        // Removes the name from the given map but serializes the userMap field, so callers must
        // pass userMap itself for the removal to reach storage.
        SharedPreferences sharedPreferences = getSharedPreferences("login_userinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        map.remove(string);
        String userString = "";
        try {
            userString = mapToString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("login_userinfo", userString);
        editor.commit();
    }

    /**
     * 读取用户信息
     */
    private void readLoginUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_userinfo",
                Context.MODE_PRIVATE);
        try {
            // Both exceptions from stringToMap are printed and swallowed; userMap then keeps
            // whatever it held before.
            stringToMap(sharedPreferences.getString("login_userinfo", ""));

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * map转换成string
     */
    private String mapToString() throws IOException {
        // Serializes userMap with Java object serialization and encodes the bytes as Base64;
        // Base64.DEFAULT inserts line breaks, which Base64.decode in stringToMap accepts.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(userMap);
        String mapString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return mapString;
    }

    /**
     * string转map
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> stringToMap(String mapString) throws IOException,
            ClassNotFoundException {
        // Reverse of mapToString: Base64-decode, then deserialize; the result is assigned to
        // userMap as a side effect as well as returned.
        byte[] mobileBytes = Base64.decode(mapString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        userMap = (Map<String, String>) objectInputStream.readObject();
        objectInputStream.close();
        return userMap;
    }

    /**
     * 记录登陆类型-用户名-密码
     */
    private void savestate(String phone, String username) {
        // Stores the last login kind. Password login writes "1" with the user name and removes any
        // "password" key. Code login writes only "2", which leaves the previous user name in
        // place. Any other label writes nothing.
        SharedPreferences sharedPreferences = getSharedPreferences("login_state",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("账号密码登陆".equals(phone)) {
            editor.putString("login_state", "1");
            editor.remove("password");
            editor.putString("username", username);
        } else if ("手机验证码登录注册".equals(phone)) {
            editor.putString("login_state", "2");
        }
        editor.commit();
    }

    /**
     * 获取最后一次账号密码登陆的用户名
     */
    private String readstate() {
        // Reads the user name that savestate writes for password logins; the result is an empty
        // string when none is stored.
        SharedPreferences sharedPreferences = getSharedPreferences("login_state",
                Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        return username;
    }

    //加载
    private void showProcessDialog() {
        // Shows a new progress dialog only when none is showing, so repeated calls don't stack
        // dialogs.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            mProcessDialog = Utils.showProcessDialog(this);
        }
    }

    //加载消失
    private void dismiss() {
        // Clears the reference after dismissing, so the next showProcessDialog creates a fresh
        // dialog.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }

    /**
     * 三方微信跳转
     */
    @Override
    protected void onResume() {
        // Returning from WeChat authorization always dismisses the progress dialog that WXLogin
        // opened. A stored response of type 1, cast to SendAuth.Resp, with a code and
        // WXEntryActivity.isSucess set starts ThirdPartyLoginTask. Resetting isSucess afterwards
        // keeps later resumes from sending the same code again.
        super.onResume();
        dismiss();
        if (resp != null) {
            if (resp.getType() == 1) {
                String weixinCode = ((SendAuth.Resp) resp).code;
                if (weixinCode != null) {
                    if (WXEntryActivity.isSucess) {
                        new ThirdPartyLoginTask()
                                .execute(weixinCode);
                        WXEntryActivity.isSucess = false;
                    }
                }
            }
        }
    }

    /**
     * These are public static, so the API handle and the last response can be reached without a
     * reference to this activity; onResume reads resp.
     */
    public static IWXAPI WXapi;
    public static BaseResp resp;

    /**
     * Registers the app with the WeChat API and shows a toast when the client app is missing.
     * Otherwise it shows the progress dialog and sends an authorization request for the
     * snsapi_userinfo scope; the answer comes back through resp and onResume.
     */
    private void WXLogin() {
        WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        WXapi.registerApp("YOUR_WX_APP_ID");
        if (!WXapi.isWXAppInstalled()) {
            Toast.makeText(mContext, "您未安装微信,请先下载安装", Toast.LENGTH_LONG)
                    .show();
        } else {
            showProcessDialog();
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            WXapi.sendReq(req);
        }
    }

    /**
     * Exchanges the authorization code with the server through ksf/appthirdtypebindandlogin.api.
     */
    class ThirdPartyLoginTask extends AsyncTask<String, Void, LoginResultEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog();
        }

        @Override
        protected LoginResultEntity doInBackground(String... params) {
            // Any failure, network errors included, yields null, which onPostExecute reports as a
            // timeout.
            LoginResultEntity loginCloud = null;
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("code", params[0]);
                loginCloud = HttpApi.getBeanByPullXml("ksf/appthirdtypebindandlogin.api", maps, LoginResultEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginCloud;
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);
            dismiss();
            if (result != null) {
                if ("100".equals(result.return_result)) {
                    // Success without a userid means no bound user, so the bind-phone screen gets
                    // the unionid, the refresh token under the "accesstoken" key, and the
                    // nickname.
                    if (StringUtils.isNullOrEmpty(result.userid)) {
                        Intent intent = new Intent(LoginNewActivity.this, BindPhoneThirdActivity.class);
                        intent.putExtra("unionid", result.unionid);
                        intent.putExtra("accesstoken", result.refreshtoken);
                        intent.putExtra("wxname", result.wxnickname);
                        startActivity(intent);
                    } else {
                        // Bound account: copies the session fields into tempUserInfo (without
                        // phone, unlike password login), records the login time and app version,
                        // and then lets GetManagementTask decide where to go.
                        tempUserInfo = new Userinfo();
                        tempUserInfo.PassportID = result.userid;
                        tempUserInfo.PassportUserName = result.username;
                        tempUserInfo.PassportPhone = result.mobilephone;
                        tempUserInfo.SfutCookie = result.sfut_cookie;
                        tempUserInfo.PassportAvartar = result.avatar;
                        tempUserInfo.PassportNickname = result.nickname;
                        tempUserInfo.issuperlogin = result.issuperlogin;

                        share.setStringForShare("login",
                                "logintime",
                                String.valueOf(System.currentTimeMillis()));
                        share.setStringForShare(
                                "last_login_version",
                                "version", Apn.version);

                        new GetManagementTask().execute();

                    }
                } else {
                    if (mProcessDialog != null && mProcessDialog.isShowing()) {
                        mProcessDialog.dismiss();
                    }
                    Utils.toast(LoginNewActivity.this, result.error_reason);
                }
            } else {
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                }
                Utils.toast(mContext, "网络连接超时，请稍后再试！");

            }
        }
    }

    /**
     * Logs in by password or by SMS code, depending on the mode flag; on success the dialog shown
     * here stays up until GetManagementTask finishes.
     */
    class CloudLoginTask extends AsyncTask<String, Void, LoginResultEntity> {

        String uid, pwd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(LoginNewActivity.this, "登录中,请稍后...");

            // Field values are captured on the UI thread before the background step runs.
            if (tv_login_phone.getVisibility() == View.VISIBLE) {
                uid = et_login_username.getText().toString();
                pwd = et_login_password.getText().toString();
            } else {
                uid = et_login_phone.getText().toString();
                pwd = et_login_code.getText().toString();
            }
        }

        @Override
        protected LoginResultEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            // 封装参数
            if (tv_login_phone.getVisibility() == View.VISIBLE) {
                map.put("uid", uid);
                map.put("pwd", RsaUtils.encrypt(pwd));
                map.put("usesuperuser", "0");
            } else {
                map.put("mobilephone", uid);
                map.put("vcode", pwd);
                map.put("operatetype", "1");
            }
            map.put("imei", Apn.imei);
            map.put("ostype", "android");
            map.put("terminalplatform", getResources().getString(R.string.app_name) + Apn.version);
            LoginResultEntity beanByPullXml = null;
            try {
                if (tv_login_phone.getVisibility() == View.VISIBLE) {
                    beanByPullXml = HttpApi.getBeanByPullXml("applogin.api", map, LoginResultEntity.class);
                } else {
                    beanByPullXml = HttpApi.getBeanByPullXml("appvalidmobilebind.api", map, LoginResultEntity.class);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return beanByPullXml;
        }

        @Override
        protected void onPostExecute(LoginResultEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                // A return code of "100" means success here and in ThirdPartyLoginTask.
                if ("100".equals(result.return_result)) {
                    tempUserInfo = new Userinfo();
                    tempUserInfo.PassportID = result.userid;
                    tempUserInfo.PassportUserName = result.username;
                    tempUserInfo.PassportPhone = result.mobilephone;
                    tempUserInfo.SfutCookie = result.sfut_cookie;
                    tempUserInfo.PassportAvartar = result.avatar;
                    tempUserInfo.PassportNickname = result.nickname;
                    tempUserInfo.phone = uid;
                    tempUserInfo.issuperlogin = result.issuperlogin;
                    // Saves the account to the drop-down store, with code logins stored under an
                    // empty password. It then records the login kind and stores the uid or phone
                    // for getPhone to prefill on the next visit.
                    if (tv_login_phone.getVisibility() == View.VISIBLE) {
                        seaveLoginUser(uid, et_login_password.getText().toString());
                    } else {
                        seaveLoginUser(uid, "");
                    }
                    if (tv_login_phone.getVisibility() == View.VISIBLE) {
                        savestate("账号密码登陆", uid);
                    } else {
                        savestate("手机验证码登录注册", uid);
                    }
                    if (tv_login_phone.getVisibility() == View.VISIBLE) {
                        share.setStringForShare("phone", "Userinfo_uid", uid);
                    } else {
                        share.setStringForShare("phone", "Userinfo_phone", uid);
                    }
                    share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis()));
                    share.setStringForShare("last_login_version", "version", Apn.version);
                    // Chains into GetManagementTask, which reads tempUserInfo's cookie, so
                    // tempUserInfo must be filled before this call.
                    new GetManagementTask().execute();
                } else {
                    // On failure, closes the dialog and shows the server's error_reason.
                    dismiss();
                    Utils.toast(LoginNewActivity.this, result.error_reason);
                }
            } else {
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                }
                Utils.toast(mContext, "网络连接超时，请稍后再试！");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Requests an SMS code for the phone number (operatetype 1) and, on success, starts a
     * 60-second countdown on the get-code button.
     */
    class GetVerificationCodeTask extends AsyncTask<String, Void, QueryResult<VerificationCode>> {

        String phone;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phone = et_login_phone.getText().toString();
        }

        @Override
        protected QueryResult<VerificationCode> doInBackground(String... params) {
            Map<String, String> maps = new HashMap<>();
            maps.put("mobilephone", phone);
            maps.put("operatetype", "1");
            QueryResult<VerificationCode> queryResult = null;
            try {
                queryResult = HttpApi.getQueryResultByPullXml("appsendmobilecode.api", maps, "common", VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryResult;
        }

        @Override
        protected void onPostExecute(QueryResult<VerificationCode> result) {
            if (result != null) {
                if (result.getList().size() > 0) {
                    if (result == null) {
                        timeHandler.sendEmptyMessage(3);
                    } else if ("100".equals(result.getList().get(0).return_result)) {
                        // Cancels any earlier timer so two timers can't both decrement time. The
                        // task fires immediately and then every 1000 ms; each tick decrements time
                        // and posts message 1. The button therefore shows 59 first, reaches 0
                        // after about a minute, and the tick that brings time to -1 restores it.
                        time = 60;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                time--;
                                timeHandler.sendEmptyMessage(1);
                            }
                        };
                        timer.schedule(timerTask, 0, 1000);
                        Utils.toast(mContext, "验证码发送成功");
                    } else {
                        // When the server refuses, its error_reason is shown and no countdown
                        // starts.
                        Utils.toast(mContext, result.getList().get(0).error_reason);
                    }
                } else {
                    // An empty list or a null result posts message 3, which shows the failure
                    // toast.
                    timeHandler.sendEmptyMessage(3);
                }
            } else {
                timeHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * 倒计时实现
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the countdown; reset to 60 on each successful code request.
     */
    private int time = 60;
    /**
     * Created on the UI thread, so handleMessage runs there; the TimerTask runs on the Timer's own
     * thread and only posts messages, leaving every view change to this handler.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // While time is 0 or more, the button shows the remaining seconds and is not
                    // clickable; below 0, the timer stops and the button text and clickability are
                    // restored.
                    if (time >= 0L) {
                        tv_login_getcode.setText(time + "秒后重新获取");
                        tv_login_getcode.setClickable(false);
                    } else {
                        timer.cancel();
                        tv_login_getcode.setText("获取验证码");
                        tv_login_getcode.setClickable(true);
                    }
                    break;
                // Messages 2 and 3 both show the code-request failure toast.
                case 2:
                case 3:
                    Utils.toast(mContext, "获取验证码失败");
                    break;
            }
        }
    };

    /**
     * Registers a customer record of type 2 with identity type list [6], sent as a JSON body with
     * the session cookie in the sfut header; tempUserInfo must already be set. On code "1", the
     * returned sfyt and id are stored in tempUserInfo.
     */
    class RegisterTask extends AsyncTask<String, Void, RegisterResultEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RegisterResultEntity doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("test", "0");
            Map<String, String> heads = Apn.getHeads();
            heads.put("sfut", tempUserInfo.getSfutCookie());
            Gson gson = new Gson();
            RegisterBEntity bEntity = new RegisterBEntity();
            bEntity.type = 2;
            List<Integer> identityType = new ArrayList<>();
            identityType.add(6);
            bEntity.identityType = identityType;
            String bObj = gson.toJson(bEntity);
            RegisterResultEntity entity = null;
            try {
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "customer/register", true, map, heads, bObj, RegisterResultEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(RegisterResultEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                // A cancelled task drops its result.
                if (isCancelled()) {
                    return;
                }
                if (result != null) {
                    if ("1".equals(result.code)) {
                        tempUserInfo.sfyt = result.data.sfyt;
                        tempUserInfo.customerId = result.data.id;
                    } else {
                        Utils.toast(LoginNewActivity.this, result.message);
                    }
                } else {
                    try {
                        Utils.toast(LoginNewActivity.this, "网络连接异常，请重试");
                    } catch (Exception e) {

                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the user's management records with the session cookie and routes the user from them.
     */
    class GetManagementTask extends AsyncTask<String, Void, ManagementEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ManagementEntity doInBackground(String... params) {

            Map<String, String> map = new HashMap<>();
            map.put("test", "0");
            Map<String, String> heads = Apn.getHeads();
            // A login task sets tempUserInfo before this task starts; the cookie it holds is sent
            // as the sfut header.
            heads.put("sfut", tempUserInfo.getSfutCookie());
            ManagementEntity entity = null;
            try {
                entity = HttpApi.HttpGet("user/management", map, heads, ManagementEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(ManagementEntity result) {
            super.onPostExecute(result);
            // Closes the login progress dialog in every outcome.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                if ("1".equals(result.code)) {
                    // Scans the records in order and takes the first whose first identity type id
                    // is 7, 8 or 4. Its fields complete tempUserInfo, which is stored in the
                    // application; the chat service then starts and the main tabs open. Example:
                    // if the first ids are 6 and then 8, the second record routes the user.
                    if (result.data.size() > 0) {
                        for (int i = 0; i < result.data.size(); i++) {
                            if (result.data.get(i).identityTypeVos != null && result.data.get(i).identityTypeVos.size() > 0) {
                                long type = result.data.get(i).identityTypeVos.get(0).id;
                                if (type == 7 || type == 8 || type == 4) {
                                    if (mProcessDialog != null && mProcessDialog.isShowing()) {
                                        mProcessDialog.dismiss();
                                    }
                                    tempUserInfo.sfyt = result.data.get(i).sfyt;
                                    tempUserInfo.BStatus = result.data.get(i).status;
                                    tempUserInfo.customerId = result.data.get(i).customerId + "";
                                    tempUserInfo.customerType = result.data.get(i).customerType;
                                    tempUserInfo.displayName = result.data.get(i).displayName;
                                    tempUserInfo.identityTypeVosId = result.data.get(i).identityTypeVos.get(0).id + "";
                                    tempUserInfo.BCity = result.data.get(i).city;
                                    tempUserInfo.roleType = result.data.get(i).roleType;
                                    mApp.setUserInfo(tempUserInfo);
                                    mApp.startChatService(mContext);
                                    Intent intent = new Intent(LoginNewActivity.this, MainTabActivity.class);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            }
                        }
                        // When no record matched, the user goes to role registration carrying
                        // tempUserInfo.
                        Intent intent = new Intent();
                        intent.setClass(LoginNewActivity.this, RoleRigisterActivity.class);
                        intent.putExtra("tempInfo", tempUserInfo);
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        // An empty record list also leads to role registration.
                        Intent intent = new Intent();
                        intent.setClass(LoginNewActivity.this, RoleRigisterActivity.class);
                        intent.putExtra("tempInfo", tempUserInfo);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A server error code shows its message and keeps the user on this screen.
                    Utils.toast(LoginNewActivity.this, result.message);
                }
            } else {
                try {
                    Utils.toast(LoginNewActivity.this, "网络连接异常，请重试");
                } catch (Exception e) {

                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Rows for the saved-account popup, one per entry in userlist.
     */
    class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userlist.size();
        }

        @Override
        public Object getItem(int position) {
            return userlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and caches its two child views
            // in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LoginNewActivity.this).inflate(R.layout.login_popupwindow_item, null);
                holder.tv_login_popupwindow = (TextView) convertView.findViewById(R.id.tv_login_popupwindow);
                holder.iv_login_popupwindow = (ImageView) convertView.findViewById(R.id.iv_login_popupwindow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_login_popupwindow.setText(userlist.get(position));
            // Tapping the name fills both fields from the same position, places each cursor at the
            // end, and closes the popup.
            holder.tv_login_popupwindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_login_username.setText(userlist.get(position));
                    et_login_username.setSelection((et_login_username.getText().length()));
                    et_login_password.setText(passwordlist.get(position));
                    et_login_password.setSelection(et_login_password.getText().length());
                    popWindow.dismiss();
                }
            });
            holder.iv_login_popupwindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete icon removes the account from userMap and storage first, then
                    // from both lists at the same position, and refreshes the list so the
                    // remaining rows are rebound with their new positions.
                    deletLoginUser(userMap, userlist.get(position));
                    userlist.remove(position);
                    passwordlist.remove(position);
                    popupAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView tv_login_popupwindow;
            private ImageView iv_login_popupwindow;
        }
    }

    private String thirdtype = "weixin";
    public String access_token = "";
    public String refresh_token = "";
    private static String get_access_token = "";
    public String unionid = "";
    public static String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?"
            + "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    String wxopenid = "";
}
