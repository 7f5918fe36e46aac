/*
 * Completes a login opened from a VIEW link. The URI's data query parameter holds JSON, which is
 * parsed into OALogin; its email and token are sent as an OALogin request through LoginPresenter.
 * On a successful response it logs out the current user and stores the OA identity with
 * knowcurrent 5. It then sets the isOaLogin flag and launches the com.solvivo.jc app. Every
 * response path finishes the activity.
 */
package com.solvivo.jc.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.entity.OALogin;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.login.presenter.LoginPresenter;
import com.solvivo.jc.login.view.LoginView;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;

/**
*OA登录
 */
public class OaLoginActivity extends BaseActivity implements LoginView {

    private OALogin oaLoginInfo;
    private RequestBuilder requestFactory;
    private LoginPresenter loginPresenter;
    private ImageView logoImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__login_oa);
        //初始化界面
        logoImage = (ImageView) findViewById(R.id.login_oa_img);
        // Only the logo varies by package; any other package keeps the layout default.
        if("com.solvivo.jc".equals(getPackageName())){
            logoImage.setImageResource(R.drawable.big_logo_jcb);
        }else if("com.solvivo.home".equals(getPackageName())){
            logoImage.setImageResource(R.drawable.big_logo_zxb);
        }
        //获取前一个intent内容
        initFromIntent();

    }

    private void initFromIntent() {
        // The builder and presenter are created here, before requestOaLogin uses them. For an
        // intent that is not VIEW, no request is sent and the activity stays open.
        requestFactory = RequestBuilder.getInstance();
        loginPresenter = new LoginPresenter(this);
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
           Uri uri = getIntent().getData();
            if (uri != null){
                try {
                    // A missing data parameter yields a null string, which Gson turns into null,
                    // so no request is sent. Malformed JSON finishes the activity.
                    oaLoginInfo = new Gson().fromJson(uri.getQueryParameter("data"),OALogin.class);
                } catch (JsonSyntaxException e) {
                    oaLoginInfo = null;
                    finish();
                }
                if (oaLoginInfo != null)
                requestOaLogin();
            }
            if (uri != null && oaLoginInfo != null) {
                LogUtils.debug("OALogin","mail:"+oaLoginInfo.getEmail());
            }
        }
    }
    public void requestOaLogin(){
        HashMap<String, String> paramter = new HashMap<String, String>();
        paramter.put("mail", oaLoginInfo.getEmail());
        paramter.put("token", oaLoginInfo.getToken());
        loginPresenter.login(requestFactory.build("v4.5", true, "OALogin", paramter, false));
    }
    @Override
    public void showLoading() {

    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // Only issuccess "1" counts as success; any other value shows the server message. A null
        // issuccess throws here.
        if (userInfo.issuccess.equals("1")){
            // The existing session is logged out before the OA user info replaces it.
            mApp.logout();
            userInfo.knowcurrent = 5;
            userInfo.realname = userInfo.oa_realname;
            userInfo.cityname = userInfo.oa_cityname;
            mApp.setUserInfo(userInfo);
            CityHolder.cityName = userInfo.oa_cityname ;
            DataHelper utils = new DataHelper(this);
            //标记oa登陆
            utils.putString("solvivo_home", "isOaLogin", "1");
            //跳转建材帮
            ToastUtils2.launchApp(this, "com.solvivo.jc");
            finish();
        }else {
            ToastUtils2.toast(mContext, userInfo.errormessage);
            finish();
        }

    }

    /**
     * On request failure, the text is shown and the activity closes, since this screen has no form
     * to retry from.
     */
    @Override
    public void onLoginFailure(String failStr) {
        ToastUtils2.toast(mContext, failStr);
        finish();
    }
    //返回键直接结束页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);

    }
}
