/*
 * Collects a username and password, prefills them from locally stored encrypted accounts, and
 * sends a password login through LoginPresenter, which is given this activity as its LoginView.
 * Saved accounts come from LoginAccountManager. The pull-down popup lists their decrypted names,
 * and its click and delete callbacks index into the same getAccounts() order. A successful
 * response saves the account, storing the password only when the checkbox is ticked. It then
 * stores the refresh value and routes by ebs_type to either SelectIdentityActivity or
 * MainActivity. Any username edit clears the password field, so code that fills both fields must
 * set the username first.
 */
package com.solvivo.jc.login.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.FastRegisterActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.activity.ResetPasswordActivity;
import com.solvivo.jc.activity.SelectIdentityActivity;
import com.solvivo.jc.db.LoginUserNamePwd;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.login.presenter.LoginPresenter;
import com.solvivo.jc.login.view.LoginView;
import com.solvivo.jc.manager.LoginAccountManager;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PasswordUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.ListPopWindow;
import com.solvivo.jc.widget.ListPopWindow.ItemClickListener;
import com.solvivo.jc.widget.ListPopWindow.ItemDeleteListener;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements OnClickListener, LoginView, ItemDeleteListener, ItemClickListener {

    String lastInput;
    private String alphanumericChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private RequestBuilder requestFactory;
    private LoginPresenter loginPresenter;
    private EditText usernameEdit, passwordEdit;
    private CheckBox rememberPasswordBox;
    private TextView newAccountText, mobileLoginText, forgetPasswordText;
    private ImageView clearUsernameIcon, clearPasswordIcon, pullArrow, logoImage;
    private Button loginButton;
    private Dialog loadingDialog;
    private ListPopWindow accountPopup;
    /**
     * Saved account records and their decrypted usernames. loadSavedAccounts keeps both lists the
     * same size, so a popup position indexes either one.
     */
    private List<LoginUserNamePwd> savedAccounts = new ArrayList<LoginUserNamePwd>();
    private List<String> decodedUsernames = new ArrayList<String>();
    private LoginUserNamePwd accountToSave;//本地保存的登陆用户信息
    private RelativeLayout pullLayout, loginNameLayout;
    private View dividerLine;
    int cursorPosition;
    String savedPassword, previousPassword;
    char[] previousPasswordChars, passwordChars;
    private ConfirmDialog deleteDialog;
    /**
     * Size of the login name row. measureLoginNameView reads it and passes it to the popup so the
     * popup matches the row.
     */
    private int popupHeight, popupWidth;
    private String decodedUsername;
    private LoginAccountManager accountManager;
    private TextView titleText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Created once here and shown by showLoading. onLoginSuccess, onLoginFailure and onDestroy
        // dismiss it.
        loadingDialog = ToastUtils2.createProgressDialog(mContext,"正在登录...");
        isShouldHideInput(true);

        requestFactory = RequestBuilder.getInstance();
        loginPresenter = new LoginPresenter(this);
        newAccountText = (TextView) findViewById(R.id.tv_new_account);
        logoImage = (ImageView) findViewById(R.id.login_title_icon_img);
        titleText = (TextView) findViewById(R.id.login_title_name_tv);
        // Branding depends on the package name. The jc package hides the registration link and the
        // home package shows it; any other package keeps the layout defaults.
        if("com.solvivo.jc".equals(getPackageName())){
            newAccountText.setVisibility(View.GONE);
            logoImage.setImageResource(R.drawable.logo_jcb);
            titleText.setText("建材帮");
        }else if("com.solvivo.home".equals(getPackageName())){
            newAccountText.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.logo_zxb);
            titleText.setText("装修帮");
        }
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        clearUsernameIcon = (ImageView) findViewById(R.id.iv_delname);
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_delpassword);

        clearUsernameIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        rememberPasswordBox = (CheckBox) findViewById(R.id.cb_psw);
        // Remember-password starts ticked on each launch, so saveLoginAccount stores the password
        // unless the user unticks it.
        rememberPasswordBox.setChecked(true);
        pullLayout = (RelativeLayout) findViewById(R.id.rl_pull);
        pullArrow = (ImageView) findViewById(R.id.iv_pull);
        dividerLine = findViewById(R.id.line);
        loginNameLayout = (RelativeLayout) findViewById(R.id.rl_loginname);
        accountManager = new LoginAccountManager(mContext);

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every username change empties the password, including the setText calls made
                // while prefilling, so a password never stays paired with a different name.
                passwordEdit.setText("");
                if (s.length() > 0) {
                    clearUsernameIcon.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIcon.setVisibility(View.GONE);
                }
            }
        });
        usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is only toggled when there is text. With an empty field,
                // afterTextChanged has already hidden it.
                if (usernameEdit.getText().toString().length() > 0) {
                    if (hasFocus) {
                        clearUsernameIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearUsernameIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each match of this bracket pattern is a single character, so replaceAll removes
                // all of them. The setText re-enters this callback, finds no match and stops. The
                // cursor is then moved to the end because setText resets it.
                if (s.toString() != null) {
                    String regEx = "[^[A-Za-z0-9]+$]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(s.toString());
                    if (m.find()) {
                        passwordEdit.setText(m.replaceAll("").trim());
                        passwordEdit.setSelection(passwordEdit.getText().toString().length());
                        ToastUtils2.toast(mContext, "密码不能带特殊字符，请确认密码是否输入错误，若密码带特殊字符，请点击“忘记密码”更换新密码登录。");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousPassword = s.toString();
                previousPasswordChars = previousPassword.toCharArray();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }

        });
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (passwordEdit.getText().toString().length() > 0) {
                    if (hasFocus) {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        mobileLoginText = (TextView) findViewById(R.id.tv_mobile_login);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget);
        loginButton = (Button) findViewById(R.id.btn_login);

        //加载上一次登陆的用户名
        if (!accountManager.getAccounts().isEmpty()) {
            // Only the first record returned by getAccounts() is used for the prefill.
            try {
                //之前没保存密码则不保存密码登陆
                if (!StringUtils.isNullOrEmpty(accountManager.getAccounts().get(0).getPwd())) {
                    // The username is set before the password because the username watcher clears
                    // the password; reversing these two lines would leave the password empty.
                    // Decryption uses the same key pair as loadSavedAccounts and onItemClick.
                    usernameEdit.setText(CryptoUtils.decrypt(accountManager.getAccounts().get(0).getUserName(), "r0ei8euo", "a966g0g4"));
                    passwordEdit.setText(CryptoUtils.decrypt(accountManager.getAccounts().get(0).getPwd(), "r0ei8euo", "a966g0g4"));
                } else {
                    usernameEdit.setText(CryptoUtils.decrypt(accountManager.getAccounts().get(0).getUserName(), "r0ei8euo", "a966g0g4"));
                    passwordEdit.setText("");
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //第一次安装程序
            passwordEdit.setText("");
        }
        // Puts the cursor after the prefilled username. With no saved account the field is empty
        // and the cursor sits at 0.
        Selection.setSelection(usernameEdit.getText(), usernameEdit.length());

        bindClickListeners();
        EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-登录页");
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    /**
     * Rebuilds decodedUsernames from the manager's current records. A name that fails to decrypt
     * is added as an empty string rather than skipped, so index i in decodedUsernames still refers
     * to record i.
     */
    private void loadSavedAccounts() {
        decodedUsernames.clear();
        savedAccounts.clear();
        savedAccounts = accountManager.getAccounts();
        for (int i = 0; i < savedAccounts.size(); i++) {
            // Reset for each record so that a failed decrypt does not reuse the previous record's
            // name.
            decodedUsername = "";
            try {
                decodedUsername = CryptoUtils.decrypt(savedAccounts.get(i).getUserName(), "r0ei8euo", "a966g0g4");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decodedUsernames.add(decodedUsername);
        }
    }

    /**
     * 获取登录框的尺寸
     */
    private void measureLoginNameView() {
        // Measures the row with unconstrained specs, then reads its laid-out width and height;
        // those two values are what the popup receives.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        loginNameLayout.measure(w, h);
        popupHeight = loginNameLayout.getHeight();
        popupWidth = loginNameLayout.getWidth();
    }

    /**
     * 设置需要点击的控件的监听
     */
    private void bindClickListeners() {
        // Together with the two clear icons bound in onCreate, these are the views whose clicks
        // reach onClick.
        pullLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        newAccountText.setOnClickListener(this);
        mobileLoginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
    }

    /*
     * 点击事件处理
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pull:
                // Accounts are reloaded every time the popup opens, so deletions and new logins
                // show up. With no saved accounts, nothing is shown.
                ToastUtils2.hideSoftKeyboard(this);
                loadSavedAccounts();
                if (decodedUsernames.size() != 0) {
                    measureLoginNameView();
                    accountPopup = new ListPopWindow(LoginActivity.this, decodedUsernames, null);
                    accountPopup.setItemDeleteListener(LoginActivity.this);
                    // The popup is anchored on the divider line, sized to the login row, and told
                    // how many items to lay out. The arrow flips up while the popup is open and
                    // back down when it is dismissed.
                    accountPopup.showPopup(dividerLine, popupWidth, popupHeight, 0, 0, decodedUsernames.size());
                    pullArrow.setImageResource(R.drawable.up_image);
                    accountPopup.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            pullArrow.setImageResource(R.drawable.down_image);
                        }
                    });
                }
                break;
            case R.id.iv_delname:
                // Clearing the name also empties the password, so no password stays on screen
                // without its name.
                usernameEdit.getText().clear();
                passwordEdit.setText("");
                break;
            case R.id.iv_delpassword:
                passwordEdit.getText().clear();
                break;
            case R.id.tv_forget:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-登录", "点击", "忘记密码");
                Intent intent2 = new Intent(this, ResetPasswordActivity.class);
                intent2.putExtra("from", "reset");
                startActivity(intent2);
                break;
            case R.id.tv_new_account:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-登录", "点击", "快速注册");
                Intent intent = new Intent(this, FastRegisterActivity.class);
                intent.putExtra("from", "register");
                startActivity(intent);
                break;
            case R.id.btn_login:
                EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-登录", "点击", "登录");
                // The event is tracked before validation, so a click is counted even when the
                // input is rejected.
                validateLoginInput();
                break;
            default:
                break;
        }
    }
    /**
     * 登录页面校验函数
     */
    private void validateLoginInput() {
        // Checks run in order and stop at the first failure: first an empty username, then an
        // empty password. The request is sent only when both are filled.
        if (StringUtils.isNullOrEmpty(usernameEdit.getText().toString())) {
            ToastUtils2.toast(mContext, "用户名不能为空");
            return;
        }
        if (!StringUtils.isNullOrEmpty(usernameEdit.getText().toString())
                && StringUtils.isNullOrEmpty(passwordEdit.getText().toString())) {
            ToastUtils2.toast(mContext, "密码不能为空");
            return;
        }
        submitLogin();
    }
    /**
     * 提交登录请求
     */
    private void submitLogin() {
        // Builds the EBSLogin request. logintype is fixed at 2 and the name is trimmed. The
        // password is sent only as PasswordUtils.encodePassword of the trimmed name and password,
        // not as typed.
        HashMap<String, String> login = new HashMap<String, String>();
        login.put("logintype", "2");
        login.put("username", usernameEdit.getText().toString().trim());
        login.put("userpwd", PasswordUtils.encodePassword(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim()));
        LogUtils.debug("str", "登陆" + login.get("username"));
        // The request goes out with interface version v4.5. The presenter was given this activity,
        // so the outcome arrives through this class's LoginView methods.
        loginPresenter.login(requestFactory.build("v4.5", true, "EBSLogin", login, false));
    }
    /**
     * 保存用户到本地
     */
    private void saveLoginAccount() {
        // Called only from onLoginSuccess, so it reads the fields as they are when the response
        // arrives.
        accountToSave = new LoginUserNamePwd();
        Date modifyTime = new Date();
        String cname = usernameEdit.getText().toString().trim();
        String cpwd = passwordEdit.getText().toString().trim();
        try {
            // Both branches encrypt the username, mark the record as encoded and stamp the time;
            // only the password differs. The empty password saved when the box is unticked makes
            // onCreate prefill the name alone on the next launch.
            if (rememberPasswordBox.isChecked()) {
                accountToSave.setUserName(CryptoUtils.encrypt(cname));
                accountToSave.setPwd(CryptoUtils.encrypt(cpwd));
                accountToSave.setIsEnCode(1);
                accountToSave.setModifyTime(modifyTime);
                accountManager.saveAccount(accountToSave);
            } else {
                accountToSave.setUserName(CryptoUtils.encrypt(cname));
                accountToSave.setPwd("");
                accountToSave.setIsEnCode(1);
                accountToSave.setModifyTime(modifyTime);
                accountManager.saveAccount(accountToSave);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the window is destroyed avoids Android's
        // leaked-window error.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * 单击登录框的item事件
     */
    @Override
    public void onItemClick(View view, int position) {
        // Re-reads the records so that position, which comes from the popup built in
        // loadSavedAccounts, indexes the same getAccounts() order.
        savedAccounts = accountManager.getAccounts();
        try {
            // As in onCreate, the name is set first because its watcher clears the password. A
            // null stored password leaves the field empty. Any other value, including the empty
            // string saved when remember was off, goes through decrypt.
            usernameEdit.setText(CryptoUtils.decrypt(savedAccounts.get(position).getUserName(), "r0ei8euo", "a966g0g4"));
            if (savedAccounts.get(position).getPwd() != null) {
                passwordEdit.setText(CryptoUtils.decrypt(savedAccounts.get(position).getPwd(), "r0ei8euo", "a966g0g4"));
            } else {
                passwordEdit.setText("");
            }
            usernameEdit.setSelection(usernameEdit.getText().length());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除保存的usernamepassword提示
     */
    @Override
    public void onItemDelete(final String data, int position) {
        // Asks before deleting. leftClick performs the deletion, while rightClick only closes the
        // dialog.
        deleteDialog = new ConfirmDialog(mContext, "", "您确认删除该账号？", -1, "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void rightClick() {
                deleteDialog.dismiss();
            }

            @Override
            public void leftClick(String content) {
                // If the deleted account is the one on screen, both fields are emptied so its
                // credentials do not remain in the form.
                if (!StringUtils.isNullOrEmpty(usernameEdit.getText().toString())
                        && usernameEdit.getText().toString().equals(data)) {
                    usernameEdit.setText("");
                    passwordEdit.setText("");
                }
                try {
                    // Records store the encrypted name, so the plain name from the popup is
                    // encrypted again to find the match. This depends on encrypt giving the same
                    // output for the same input.
                    accountManager.deleteAccount(CryptoUtils.encrypt(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteDialog.dismiss();
                // Closes the popup, so the next pull rebuilds it through loadSavedAccounts without
                // the deleted entry.
                accountPopup.dismiss();
            }
        });
        deleteDialog.show();
    }
    @Override
    public void showLoading() {
        loadingDialog.show();
    }
    //请求完成后，隐藏进度条，并进行下一步操作
    @Override
    public void onLoginSuccess(UserInfo info) {
        // The dialog is closed first so that it is gone on every path, including the catch.
        loadingDialog.dismiss();
        try {
            // issuccess "0" means the login was rejected: the server message is shown and the user
            // stays on this screen. A null issuccess throws and lands in the catch.
            if (info.issuccess.equals("0")) {
                ToastUtils2.toast(this, info.errormessage);
            } else {
                DataHelper utils = new DataHelper(mContext);
                // The refresh value is stored under solvivo_home/refresh before any routing.
                utils.putString("solvivo_home", "refresh", info.refresh);
                // 当ebs_type为空时，默认为-1
                if (StringUtils.isNullOrEmpty(info.ebs_type)) {
                    info.ebs_type = "-1";
                }
                // Saving happens before branching, so the account is remembered on both routes.
                saveLoginAccount();

                int auth = 0;
                // A negative ebs_type gives auth 0, and any value from 0 up gives auth 1. For
                // example, -1 goes to identity selection and 3 goes to MainActivity. A non-numeric
                // value throws NumberFormatException and ends at the catch toast.
                if (Integer.parseInt(info.ebs_type) < 0) {
                    auth = 0;
                }else if (Integer.parseInt(info.ebs_type) >= 0) {
                    auth = 1;
                }

                if (auth == 0) {
                    // This route sets knowcurrent to -1 and keeps the typed password on the user
                    // info. The activity is not finished, so going back from
                    // SelectIdentityActivity returns here.
                    info.knowcurrent = -1;
                    info.password = passwordEdit.getText().toString().trim();
                    mApp.setUserInfo(info);
                    Intent mIntent = new Intent(mContext, SelectIdentityActivity.class);
                    mIntent.putExtra("soufunid", info.soufunid);
                    mIntent.putExtra("soufunname", info.soufunname);
                    mIntent.putExtra("phonenumber", info.soufunmobile);
                    mIntent.putExtra("ishas4s", "-1");
                    startActivity(mIntent);
                } else {
                    if(auth == 1) {
                        info.knowcurrent = 0;
                        info.realname = info.ebs_realname;
                        info.cityname = info.ebs_cityname;
                    }
                    mApp.getAccountManager().saveLoginInfo(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), true);
                    info.password = passwordEdit.getText().toString().trim();

                    // A missing merchantservices value counts as 0. A non-numeric value throws
                    // into the catch below.
                    int merchantServices = 0;
                    if (!StringUtils.isNullOrEmpty(info.merchantservices)) {
                        merchantServices = Integer.valueOf(info.merchantservices);
                    }

                    // 按2、4、8、16的顺序只保留第一个命中的服务位
                    if ((merchantServices & 2) == 2) {
                        merchantServices = 2;
                    }else if ((merchantServices & 4) == 4) {
                        merchantServices = 4;
                    }else if ((merchantServices & 8) == 8) {
                        merchantServices = 8;
                    }else if ((merchantServices & 16) == 16) {
                        merchantServices = 16;
                    }
                    // Worked example: 6 (binary 110) has bit 2 set and becomes 2. 12 (1100) lacks
                    // bit 2 and becomes 4. 0, 1 or 32 match no branch and keep their value. The
                    // result is written back as a string.
                    info.merchantservices = "" + merchantServices;

                    mApp.setUserInfo(info);

                    // CityHolder.cityName is a static field, so other screens read the city set
                    // here, which the auth 1 branch took from ebs_cityname.
                    CityHolder.cityName = info.cityname ;
                    startActivity(new Intent(mContext, MainActivity.class));
                    // Finished so that going back from MainActivity does not return to the login
                    // form.
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception in this block ends here with the same message and no navigation, not
            // only network errors.
            ToastUtils2.toast(mContext, "网络出现问题！请重新登录");
        }
    }
    //请求失败后，隐藏进度条，并展示错误信息
    @Override
    public void onLoginFailure(String failStr) {
        // Dismisses the progress dialog and shows the failure text unchanged. The form is left as
        // it is for a retry.
        loadingDialog.dismiss();
        ToastUtils2.toast(mContext, failStr);
    }

}
