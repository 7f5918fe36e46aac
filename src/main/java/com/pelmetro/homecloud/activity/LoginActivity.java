/*
 * Runs a login screen that works in one of two modes, username and password or phone number and
 * SMS code, switched by a text link that flips isPassword and reshapes both input fields. The
 * login button checks the fields and starts LoginTask. A success code there saves the phone, login
 * time and version through ShareUtils and then starts GetManagementTask. That task picks the next
 * screen from the returned customer records, or starts RegisterTask when none match. tempUserInfo
 * carries the user through this chain, and the progress dialog opened by LoginTask stays up until
 * GetManagementTask finishes. The code button runs GetVerificationCodeTask, which starts a
 * 60-second countdown driven by a Timer and timeHandler; a keyboard listener scrolls the layout so
 * the login button stays visible.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolvivoConstants;
import com.pelmetro.homecloud.entity.ManagementEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.RegisterBEntity;
import com.pelmetro.homecloud.entity.RegisterResultEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.VerificationCode;
import com.pelmetro.homecloud.gesturelock.AnimationUtil;
import com.pelmetro.homecloud.gesturelock.GuideGesturePasswordActivity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.KeyboardListenRelativeLayout;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity{
    private EditText phoneEditText; //手机号输入框
    private EditText pwdEditText; //密码输入框
    private Button loginButton;
    private TextView tv_verification;
    private LinearLayout ll_login_1;//登录布局1
    private LinearLayout ll_login_2;//登录布局2
    private TextView tv_change_type;//切换登录方式
    /**
     * Selects the login mode read by the click handlers and by both login tasks; it starts true,
     * so the screen opens in password mode with the code button hidden.
     */
    private boolean isPassword = true;//是否为密码登录
    /**
     * Set on the UI thread by the click handlers just before a task starts, then read by that
     * task's doInBackground.
     */
    private String phone;//手机号
    /**
     * Holds either the password or the SMS code, depending on isPassword when the login button was
     * pressed.
     */
    private String pwd;
    private ShareUtils share;
    /**
     * Set by a login task on success, then given sfyt and customerId by GetManagementTask or
     * RegisterTask before mApp.setUserInfo receives it; both of those tasks read its sfut cookie,
     * so it must be set before they run.
     */
    private Userinfo tempUserInfo;
    private LinearLayout ll_parent;
    private Intent intent;
    /**
     * Opened by a login task's onPreExecute and dismissed by whichever later step ends the chain.
     */
    private Dialog mProcessDialog;
    String exceed;
    private String saveImei;
    String imei;
    String quit;
    public static final int LOGINTYPE_AUTO = 0;
    public static final int LOGINTYPE_HAND = 1;
    public static final int WEB_LOGIN = 2;
    private KeyboardListenRelativeLayout key_layout;
    private DisplayMetrics metrics;
    /**
     * Seconds left in the code countdown; set to 60 when a code is sent and lowered by one on each
     * timer tick.
     */
    private int num;
    /**
     * 延时Handler
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created on the main thread, so messages posted from the Timer's background thread are
     * handled where views may be touched: 1 is a countdown tick, 2 and 3 show failure toasts.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: num is 60 and the first tick fires at once, showing 59s; the 60th
                    // tick shows 0s, and the 61st takes num to -1 and ends the countdown.
                    num--;
                    if (num >= 0) {
                        tv_verification.setText(num + "s");
                        tv_verification.setClickable(false);
                    } else {
                        // Stops further ticks and restores the button's label and clickability, so
                        // another code can be requested.
                        timer.cancel();
                        tv_verification.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                        tv_verification.setClickable(true);
                    }
                    break;
                case 2:
                    Utils.toast(mContext, "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff01");
                    break;
                case 3:
                    // Sent by GetVerificationCodeTask when the response is missing or has an empty
                    // list.
                    Utils.toast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        intent = new Intent();
        loginButton = (Button) findViewById(R.id.btn_login);
        phoneEditText = (EditText) findViewById(R.id.et_username);
        pwdEditText = (EditText) findViewById(R.id.et_password);
        key_layout = (KeyboardListenRelativeLayout) findViewById(R.id.key_layout);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        tv_verification = (TextView) findViewById(R.id.tv_verification);
        ll_login_1 = (LinearLayout) findViewById(R.id.ll_login_1);
        ll_login_2 = (LinearLayout) findViewById(R.id.ll_login_2);
        tv_change_type = (TextView) findViewById(R.id.tv_change_type);
        share = new ShareUtils(mContext);
        imei = Apn.imei;
        exceed = getIntent().getStringExtra("Exceed");
        quit = getIntent().getStringExtra("quite");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Centres a block 240dp wide: if dip2px gives 720 px on a 1080 px screen, the left padding
        // is 540 - 360 = 180 px.
        int screenW = metrics.widthPixels;
        int lineW = Utils.dip2px(this,240);
        ll_login_1.setPadding(screenW/2-lineW/2, 0, 0, 0);
        ll_login_2.setPadding(screenW/2-lineW/2, 0, 0, 0);
        // isPassword is still at its initial value here, so the code button's visibility matches
        // the starting mode.
        if(isPassword){
            tv_verification.setVisibility(View.GONE);
        }else {
            tv_verification.setVisibility(View.VISIBLE);
        }
        tv_change_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are cleared on every switch, so a password typed in one mode is
                // never sent as a code in the other.
                phoneEditText.setText("");
                pwdEditText.setText("");
                phoneEditText.requestFocus();
                if(isPassword){
                    phoneEditText.setHint("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                    tv_change_type.setText("\u8d26\u53f7\u5bc6\u7801\u767b\u5f55");
                    tv_verification.setVisibility(View.VISIBLE);
                    pwdEditText.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    // Code mode allows digits only and shows them plainly; the password branch
                    // below restores masked text input.
                    pwdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    isPassword = false;
                }else {
                    phoneEditText.setHint("\u8bf7\u8f93\u5165\u7528\u6237\u540d\u767b\u5f55");
                    tv_change_type.setText("\u624b\u673a\u9a8c\u8bc1\u767b\u5f55");
                    tv_verification.setVisibility(View.GONE);
                    pwdEditText.setHint("\u8bf7\u8f93\u5165\u5bc6\u7801");
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = pwdEditText.getText();
                    // Puts the caret at the end of the password field after its input type
                    // changes; the field was cleared above, so this is position 0.
                    Selection.setSelection(etable, etable.length());
                    isPassword = true;
                }
            }
        });
        ll_login_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the first row focuses the phone field, puts the caret at its end and
                // forces the soft keyboard open.
                phoneEditText.setFocusable(true);
                phoneEditText.setSelection(phoneEditText.getText().toString().length());
                phoneEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEditText, InputMethodManager.SHOW_FORCED);

            }
        });
        /**
         * 读取已登录过的手机号
         */
        String nameText = share.getStringForShare("phone", "Userinfo_phone");
        // Pre-fills the last phone saved by a successful login and places the caret after it.
        if(!StringUtils.isNullOrEmpty(nameText)){
            phoneEditText.setText(nameText);
            phoneEditText.setSelection(phoneEditText.getText().toString().length());
        }
        saveImei = share.getStringForShare("IMEI", "IMEI");
        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter moves focus to the password field instead of being handled by the phone
                // field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    pwdEditText.requestFocus();
                } else if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    if(phoneEditText.getText().toString().length() > 0){
                        int index = phoneEditText.getSelectionStart();
                        if(index > 0){
                            String front = phoneEditText.getText().toString().substring(0, index-1);
                            String back = phoneEditText.getText().toString().substring(index);
                            String str = front + back;
                            phoneEditText.setText(str);
                            phoneEditText.setSelection(index-1);
                        }
                    }
                } else {
                    // Any other key returns false, so the EditText handles typing normally.
                    return false;
                }
                // Consuming Enter and Delete keeps the field's default handling from also running,
                // which would remove a second character.
                return true;
            }
        });
        pwdEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the second field is consumed and does nothing, so it neither adds a
                // line nor moves focus.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    // 回车键被消费，不做处理
                } else if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    if(pwdEditText.getText().toString().length() > 0){
                        int index = pwdEditText.getSelectionStart();
                        if(index > 0){
                            String front = pwdEditText.getText().toString().substring(0, index-1);
                            String back = pwdEditText.getText().toString().substring(index);
                            String str = front + back;
                            pwdEditText.setText(str);
                            pwdEditText.setSelection(index-1);
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
        tv_verification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the trimmed number in the shared field that GetVerificationCodeTask reads
                // in the background.
                phone = phoneEditText.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(phone)) {
                    Utils.toast(LoginActivity.this, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                    phoneEditText.requestFocus();
                } else{
                    // The number must pass judgePhonePattern; when the network is unavailable, no
                    // request is made.
                    if(judgePhonePattern(phone)){
                        /**
                         * 开启获取验证码线程
                         */
                        if(Utils.isNetworkAvailable(LoginActivity.this)){
                            new GetVerificationCodeTask().execute();
                        }
                    }else{
                        Utils.toast(LoginActivity.this, "\u624b\u673a\u53f7\u8f93\u5165\u683c\u5f0f\u9519\u8bef");
                    }
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard for both fields before checking them, so toasts and the
                // progress dialog are not hidden behind it.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwdEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                phone = phoneEditText.getText().toString().trim();
                pwd = pwdEditText.getText().toString().trim();
                // The empty-field toasts use different wording for each mode, and focus goes to
                // the field that needs input.
                if (StringUtils.isNullOrEmpty(phone)) {
                    if(isPassword){
                        Utils.toast(LoginActivity.this, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                    }else {
                        Utils.toast(LoginActivity.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                    }
                    phoneEditText.requestFocus();
                } else if (StringUtils.isNullOrEmpty(pwd)) {
                    if(isPassword){
                        Utils.toast(LoginActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                    }else {
                        Utils.toast(LoginActivity.this, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                    }
                    pwdEditText.requestFocus();
                } else {
                    // With no network, focus returns to the phone field and no task starts.
                    if (!Utils.isNetworkAvailable(LoginActivity.this)) {
                        phoneEditText.requestFocus();
                    } else{
                        new LoginTask().execute();
                    }
                }
            }
        });
        // The state codes -3, -2 and -4 come from KeyboardListenRelativeLayout; distance is the
        // amount the layout scrolls by.
        key_layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state,int distance) {
                int[] location = new int[2];
                WindowManager wm = (WindowManager) getSystemService(
                        Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                // 键盘状态变化时滚动布局，使登录按钮保持在键盘上方
                switch (state) {
                    case -3:
                        loginButton.getLocationOnScreen(location);
                        // Scrolls by distance minus the space below the button's bottom edge.
                        // Example: height 1920, button top 1500, button height 120 gives 300 px
                        // below; with distance 800 the layout scrolls up 500.
                        ll_parent.scrollTo(0, distance - (height - location[1] - loginButton.getHeight()));
                        break;
                    case -2:
                        ll_parent.scrollTo(0, 0);
                        break;
                    case -4:
                        // Resets the scroll before measuring, so getLocationOnScreen reports the
                        // unscrolled position and an earlier scroll is not counted twice.
                        ll_parent.scrollTo(0, 0);
                        loginButton.getLocationOnScreen(location);
                        ll_parent.scrollTo(0, distance - (height - location[1] - loginButton.getHeight()));
                        break;
                }
            }
        });
    }

    /**
     * 判断手机号是否匹配
     *
     * @return
     */
    public boolean judgePhonePattern(String phone) {
        // Accepts 11 digits that start with 1, or any string of letters, digits and underscores;
        // the anchors make each alternative match the whole input, so "138-0000" fails because of
        // the hyphen.
        Pattern pattern1 = Pattern.compile("^1[0-9]{10}$|^\\w+$");//验证手机号
        Matcher matcher1 = pattern1.matcher(phone);
        if (matcher1.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断账号密码格式是否匹配
     *
     * @return
     */
    public boolean judgePhoneAndPasswordPattern(String phone, String password) {
        Pattern pattern1 = Pattern.compile("^\\[1][0-9]{10}$||^\\w+$");//验证手机号
        Pattern pattern2 = Pattern.compile("^\\w+$");
        Matcher matcher1 = pattern1.matcher(phone);
        Matcher matcher2 = pattern2.matcher(password);
        if (matcher2.find() && matcher1.find()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 跳转到创建手势密码
     */
    private void toCreateGesturePasswordActivity() {
        // Callers start their destination activity first and only then call this, so the gesture
        // guide is started last and sits above the destination.
        startActivity(new Intent(this, GuideGesturePasswordActivity.class));
        AnimationUtil.finishActivityAnimation(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so no ticks are posted to timeHandler after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Keeps tempUserInfo as the logged-in user, starts the chat service and opens the
     * company-verification page (URL_QYRZ), asking for a gesture password first if none is set.
     */
    private void toInteractionActivity() {
        mApp.setUserInfo(tempUserInfo);
        BaseActivity.mApp.startChatService(mContext);
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, InteractionActivity.class);
        intent.putExtra("url", SolvivoConstants.URL_QYRZ);
        startActivity(intent);
        // The gesture guide is started after the destination; finish() then takes the login screen
        // out of the back stack.
        if(!mApp.getmLockPatternUtils().savedPatternExists()) {
            toCreateGesturePasswordActivity();
        }
        finish();
    }

    /**
     * Registers the logged-in account as a customer, posting a JSON body with type 2 and identity
     * types [6]; GetManagementTask starts it when no existing record fits.
     */
    class RegisterTask extends AsyncTask<String,Void,RegisterResultEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected RegisterResultEntity doInBackground(String... strings) {
            Map<String,String> map=new HashMap<String, String>();
            map.put("test", "0");
            Map<String,String> header=Apn.getHeads();
            // Authenticates the request with the sfut cookie of the user that the login task just
            // stored.
            header.put("sfut",tempUserInfo.getSfutCookie());
            Gson gson=new Gson();
            RegisterBEntity object = new RegisterBEntity();
            object.type=2;
            ArrayList<Integer> arrayList = new ArrayList<>();
            arrayList.add(6);
            object.identityType=arrayList;
            String str = gson.toJson(object);
            RegisterResultEntity bean = null;
            try {
                // Any exception leaves bean null, which onPostExecute reports with a network-error
                // toast.
                bean=HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,"customer/register", true, map, header, str, RegisterResultEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;


        }
        @Override
        protected void onPostExecute(RegisterResultEntity usserinfo) {
            super.onPostExecute(usserinfo);
            // Results that arrive after cancellation are ignored.
            if (!isCancelled()) {
                if (usserinfo != null) {
                    // On code "1", the new sfyt and id are copied into tempUserInfo before it is
                    // saved and the next screen opens.
                    if ("1".equals(usserinfo.code)) {
                        tempUserInfo.sfyt = usserinfo.data.sfyt;
                        tempUserInfo.customerId = usserinfo.data.id;
                        toInteractionActivity();
                    } else {
                        Utils.toast(LoginActivity.this, usserinfo.message);
                    }
                } else {
                    try {
                        Utils.toast(LoginActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                    } catch (Exception e) {
                    }
                }
            }
            super.onPostExecute(usserinfo);
        }
    }

    /**
     * Fetches the user's management records and chooses where to go after login, based on status,
     * customerType and identity type id.
     */
    class GetManagementTask extends AsyncTask<String,Void,ManagementEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ManagementEntity doInBackground(String... params) {
            Map<String,String> map=new HashMap<String, String>();
            map.put("test","0");
            Map<String,String> header=Apn.getHeads();
            header.put("sfut",tempUserInfo.getSfutCookie());
            ManagementEntity entity = null;
            try {
                entity=HttpApi.HttpGet("user/management",map,header,ManagementEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
        @Override
        protected void onPostExecute(ManagementEntity result) {
            super.onPostExecute(result);
            // Dismissed first because every path from here ends the visible wait: it navigates,
            // shows a toast or starts RegisterTask, which opens no dialog.
            if (mProcessDialog != null && mProcessDialog.isShowing()){
                mProcessDialog.dismiss();
            }
            if(result != null){
                if("1".equals(result.code)){
                    // 获取成功
                    if(result.data.size()>0){
                        for (int i = 0; i < result.data.size(); i++) {
                            if(result.data.get(i).status == 3 && result.data.get(i).customerType == 2
                                    && result.data.get(i).identityTypeVos != null && result.data.get(i).identityTypeVos.size() > 0 ){
                                for (int j = 0; j < result.data.get(i).identityTypeVos.size(); j++) {
                                    if(result.data.get(i).identityTypeVos.get(j).id == 6){
                                        if(mProcessDialog!=null&&mProcessDialog.isShowing()){
                                            mProcessDialog.dismiss();
                                        }
                                        // The first pass copies only sfyt; customerId is set only
                                        // by the second pass.
                                        tempUserInfo.sfyt = result.data.get(i).sfyt;
                                        mApp.setUserInfo(tempUserInfo);
                                        BaseActivity.mApp.startChatService(mContext);
                                        Intent intent = new Intent(LoginActivity.this,SelProjOfCompanyActivity.class);
                                        intent.putExtra("from", "login");
                                        startActivity(intent);
                                        if(!mApp.getmLockPatternUtils().savedPatternExists()) {
                                            toCreateGesturePasswordActivity();
                                        }
                                        finish();
                                        // Returning here stops further matching and keeps the
                                        // registration fallback from running.
                                        return;
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < result.data.size(); i++) {
                            if(result.data.get(i).customerType == 2 && result.data.get(i).identityTypeVos != null){
                                for (int j = 0; j < result.data.get(i).identityTypeVos.size(); j++) {
                                    if(result.data.get(i).identityTypeVos.get(j).id == 6){
                                        if(mProcessDialog!=null&&mProcessDialog.isShowing()){
                                            mProcessDialog.dismiss();
                                        }
                                        tempUserInfo.sfyt = result.data.get(i).sfyt;
                                        // customerId is stored as text by joining the numeric id
                                        // with an empty string.
                                        tempUserInfo.customerId = result.data.get(i).customerId+"";
                                        toInteractionActivity();
                                        return;
                                    }
                                }
                            }
                        }
                        // No record matched in either pass, so the account is registered and then
                        // forwarded by RegisterTask.
                        new RegisterTask().execute();
                    }else {
                        new RegisterTask().execute();
                    }
                }else {
                    // A non-"1" code shows the server's message and the user stays on the login
                    // screen.
                    Utils.toast(LoginActivity.this, result.message);
                }
            }else {
                try{
                    Utils.toast(LoginActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                }catch(Exception e){}
            }
            super.onPostExecute(result);
        }
    }
    class LoginTask extends AsyncTask<String, Void, Userinfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays open on success until GetManagementTask dismisses it.
            mProcessDialog = Utils.showProcessDialog(LoginActivity.this, "\u767b\u5f55\u4e2d,\u8bf7\u7a0d\u540e...");
        }

        @Override
        protected Userinfo doInBackground(String... params) {
            Map<String, String> pairMap = new HashMap<String, String>();
            pairMap.put("UID", phone);
            // Password mode sends LoginType 1 with the MD5 of the password; code mode sends
            // LoginType 2 with the raw code. Both use the Vcode key.
            if(isPassword){
                pairMap.put("LoginType", "1");
                pairMap.put("Vcode", StringUtils.getMD5Str(pwd));
            }else {
                pairMap.put("LoginType", "2");
                pairMap.put("Vcode", pwd);
            }
            pairMap.put("IMEI", Apn.imei);
            pairMap.put("Source", "2");
            pairMap.put("RoleType", "010");
            Userinfo userInfo;
            try {
                // The reply is parsed from XML into Userinfo; any exception returns null, which
                // shows the timeout toast.
                userInfo = HttpApi.getBeanByPullXml("XftLogin/Login.do", pairMap, Userinfo.class);
                return userInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Userinfo usserinfo) {
            super.onPostExecute(usserinfo);
            if(usserinfo != null){
                // Both 100 and 200 count as a successful login.
                if("100".equals(usserinfo.ResultCode)||"200".equals(usserinfo.ResultCode)){
                    tempUserInfo = usserinfo;
                    // The entered text replaces the server's phone value, so the field pre-filled
                    // on the next launch shows exactly what the user typed.
                    usserinfo.phone = phone;
                    // 保存app版本信息到配置文件中
                    tempUserInfo = usserinfo;
                    share.setStringForShare("phone", "Userinfo_phone", tempUserInfo.getPhone());
                    share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis()));
                    share.setStringForShare("last_login_version", "version", Apn.version);
                    // Login is not finished yet: the next screen depends on the management records
                    // fetched by this task.
                    new GetManagementTask().execute();
                }else{
                    mProcessDialog.dismiss();
                    Utils.toast(LoginActivity.this, usserinfo.ResultMsg);
                }
            }else{
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                }
                Utils.toast(mContext, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            }
            super.onPostExecute(usserinfo);
        }
    }

    /**
     * Sends the same login request as LoginTask to the same endpoint with different keys: uid/pwd
     * or mobilephone/vcode, plus ostype and a platform string made of the app name and version.
     * Its success and failure handling matches LoginTask.
     */
    class CloudLoginTask extends AsyncTask<String, Void, Userinfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(LoginActivity.this, "\u767b\u5f55\u4e2d,\u8bf7\u7a0d\u540e...");
        }

        @Override
        protected Userinfo doInBackground(String... params) {
            Map<String, String> pairMap = new HashMap<String, String>();
            if(isPassword){
                pairMap.put("uid", phone); // 用户名
                pairMap.put("pwd", StringUtils.getMD5Str(pwd)); // 密码
            }else {
                pairMap.put("mobilephone", phone);
                pairMap.put("vcode", pwd);
            }
            pairMap.put("imei", Apn.imei);
            pairMap.put("ostype", "android");
            // getResources() is called on the background thread here to build the platform string.
            pairMap.put("terminalplatform", getResources().getString(R.string.app_name) + Apn.version);
            Userinfo userInfo;
            try {
                userInfo = HttpApi.getBeanByPullXml("XftLogin/Login.do", pairMap, Userinfo.class);
                return userInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Userinfo usserinfo) {
            super.onPostExecute(usserinfo);
            if(usserinfo != null){
                if("100".equals(usserinfo.ResultCode)||"200".equals(usserinfo.ResultCode)){
                    tempUserInfo = usserinfo;
                    usserinfo.phone = phone;
                    // 保存app版本信息到配置文件中
                    tempUserInfo = usserinfo;
                    share.setStringForShare("phone", "Userinfo_phone", tempUserInfo.getPhone());
                    share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis()));
                    share.setStringForShare("last_login_version", "version", Apn.version);
                    new GetManagementTask().execute();
                }else{
                    mProcessDialog.dismiss();
                    Utils.toast(LoginActivity.this, usserinfo.ResultMsg);
                }
            }else{
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                }
                Utils.toast(mContext, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            }
            super.onPostExecute(usserinfo);
        }
    }

    class GetVerificationCodeTask extends AsyncTask<String, Void, QueryResult<VerificationCode>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected QueryResult<VerificationCode> doInBackground(String... params) {
            Map<String, String> pairMap = new HashMap<String, String>();
            // Reads the phone stored by the code button's click handler just before execute().
            pairMap.put("mobilephone", phone); // 手机号
            QueryResult<VerificationCode> bean;
            try {
                bean = HttpApi.getQueryResultByPullXml("appsendmobilecode.api", pairMap, "common", VerificationCode.class);
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryResult<VerificationCode> list) {
            if(list!=null){
                // A non-null result with an empty list is treated like a network failure.
                if(list.getList().size()>0){
                    if (list == null){
                        timeHandler.sendEmptyMessage(3);
                    } else if ("100".equals(list.getList().get(0).return_result)) {
                        // Any earlier countdown is cancelled first, so two timers never lower num
                        // at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        num = 60;
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                timeHandler.sendEmptyMessage(1);
                            }
                        };
                        // No initial delay and a 1000 ms period: the label shows 59s right away
                        // and then drops once a second.
                        timer.schedule(timerTask, 0, 1000);
                        Utils.toast(mContext, "\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f");
                    } else {
                        // Any other result shows the server's error_reason and starts no
                        // countdown, so the button stays clickable.
                        Utils.toast(mContext, list.getList().get(0).error_reason);
                    }
                }else {
                    timeHandler.sendEmptyMessage(3);
                }
            }else {
                timeHandler.sendEmptyMessage(3);
            }
        }
    }

}
