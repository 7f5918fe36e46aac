package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.VerificationCode;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.RsaUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回/重设密码页: 登录页("忘记密码", extra "isLogin" = true)和设置页("设置密码")打开它。
 * 找回后回到登录页时带 extra "password"(LoginNewActivity 读取)。
 */
public class ResetPasswordNewActivity extends BaseActivity {

    private EditText et_resetpass_number;   // 手机号
    private EditText et_resetpass_captcha;  // 验证码
    private EditText et_reset_password;     // 新密码
    private Button btn_resetpass_getverify; // 获取验证码
    private Button btn_resetpass_commit;    // 提交
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_reset_pass);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        setTitle(isLogin ? "找回密码" : "设置密码");
        et_resetpass_number = (EditText) findViewById(R.id.et_resetpass_number);
        et_resetpass_captcha = (EditText) findViewById(R.id.et_resetpass_captcha);
        et_reset_password = (EditText) findViewById(R.id.et_reset_password);
        btn_resetpass_getverify = (Button) findViewById(R.id.btn_resetpass_getverify);
        btn_resetpass_commit = (Button) findViewById(R.id.btn_resetpass_commit);
        btn_resetpass_getverify.setOnClickListener(this);
        btn_resetpass_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_resetpass_getverify:
                if (Utils.isGetVerifiCode(mContext, et_resetpass_number.getText().toString().trim()))
                    new GetVerificationCodeTask().execute();
                break;
            case R.id.btn_resetpass_commit:
                if (!Utils.isGetVerifiCode(mContext, et_resetpass_number.getText().toString().trim())) {
                    return;
                }
                if (StringUtils.isNullOrEmpty(et_resetpass_captcha.getText().toString().trim())) {
                    Utils.toast(mContext, "请输入验证码");
                } else if (et_reset_password.getText().toString().trim().length() < 6) {
                    Utils.toast(mContext, "密码不能小于6位");
                } else {
                    new ResetPasswordTask().execute();
                }
                break;
        }
    }

    /**
     * 获取验证码(同登录页的 appsendmobilecode)
     */
    class GetVerificationCodeTask extends AsyncTask<String, Void, QueryResult<VerificationCode>> {
        String phone;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phone = et_resetpass_number.getText().toString().trim();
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
            if (result != null && result.getList() != null && result.getList().size() > 0) {
                if ("100".equals(result.getList().get(0).return_result)) {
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
                    Utils.toast(mContext, result.getList().get(0).error_reason);
                }
            } else {
                timeHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 重设密码: 手机号、验证码、新密码(同注册页 RSA 加密)
     */
    class ResetPasswordTask extends AsyncTask<Void, Void, VerificationCode> {
        Dialog mProcessDialog;
        String phone, code, password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在提交,请稍后...");
            phone = et_resetpass_number.getText().toString().trim();
            code = et_resetpass_captcha.getText().toString().trim();
            password = et_reset_password.getText().toString().trim();
        }

        @Override
        protected VerificationCode doInBackground(Void... params) {
            Map<String, String> map = new HashMap<>();
            map.put("mobilephone", phone);
            map.put("vcode", code);
            map.put("pwd", RsaUtils.encrypt(password));
            VerificationCode result = null;
            try {
                result = HttpApi.getBeanByPullXml("appresetpassword.api", map, VerificationCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(VerificationCode result) {
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result == null) {
                Utils.toast(mContext, "网络连接超时，请稍后再试！");
            } else if ("100".equals(result.return_result)) {
                Utils.toast(mContext, "重置密码成功");
                if (timer != null) {
                    timer.cancel();
                }
                if (isLogin) {
                    startActivity(new Intent(mContext, LoginNewActivity.class)
                            .putExtra("password", password)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
            } else {
                Utils.toast(mContext, result.error_reason);
            }
        }
    }

    /**
     * 倒计时
     */
    private Timer timer;
    private TimerTask timerTask;
    private int time = 60;
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (time >= 0) {
                        btn_resetpass_getverify.setText(time + "秒后重新获取");
                        btn_resetpass_getverify.setClickable(false);
                    } else {
                        timer.cancel();
                        btn_resetpass_getverify.setText("获取验证码");
                        btn_resetpass_getverify.setClickable(true);
                    }
                    break;
                case 2:
                    Utils.toast(mContext, "获取验证码失败");
                    break;
            }
        }
    };
}
