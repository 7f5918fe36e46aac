/*
 * Builds the settings screen: rows that open other screens, an image-cache prompt, a manual update
 * check, a logout button, and a label showing the installed version or an available update. One
 * shared listener handles the clicks from every row. checkUploadState drives the update label by
 * reading upgrade info cached on the application object. When nothing is cached, it starts
 * CheckVersionTask once; the task stores its result on the application and calls checkUploadState
 * again to redraw the labels.
 */
package com.pelmetro.homecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Upgrade;
import com.pelmetro.homecloud.entity.UpgradeXml;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.AlertDialog;
import com.calderel.telvivel.activity.ChatFastReplyActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private RelativeLayout resetPassword_rl;
    private RelativeLayout change_account_rl;//切换账号
    private RelativeLayout saoyisao_rl;//扫一扫
    private RelativeLayout changyongyu_rl;//常用语
    private RelativeLayout rl_update;
    private TextView mTv_aboutUs;
    private TextView tv_;
    private SolviVoApplication mApp;
    private Upgrade upgrade = null;
    /**
     * Counts CheckVersionTask launches; checkUploadState starts the task only while this is 0, so
     * it runs at most once per screen instance.
     */
    private int count = 0;
    /**
     * Created on the first click and reused by later clicks; each case only changes its target
     * class.
     */
    private Intent intent = null;
    RelativeLayout rl_clear_cache;
    private TextView tv_new;
    private TextView tv_name;
    private TextView tv_latest;
    private ImageView iv_new;
    private Button btn_unload;
    private ShareUtils share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = SolviVoApplication.getSelf();

        share = new ShareUtils(mContext);
        setView(R.layout.activity_setting_layout, true);
        // initView must follow setView so findViewById finds the inflated views, and must come
        // before registerListeners, which dereferences every view it registers.
        initView();
        registerListeners();
        setTitle("设置");
        // Shown before any upgrade info is known; checkUploadState may then hide this label or
        // replace its text with the update version.
        tv_new.setText("当前版本V"+Apn.version);
        checkUploadState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        tv_ = (TextView) findViewById(R.id.tv_);
        resetPassword_rl = (RelativeLayout) findViewById(R.id.rl_setpassword);
        change_account_rl = (RelativeLayout) findViewById(R.id.setting_change_account_rl);
        saoyisao_rl = (RelativeLayout) findViewById(R.id.setting_saoyisao_rl);
        changyongyu_rl = (RelativeLayout) findViewById(R.id.setting_changyongyu_rl);
        mTv_aboutUs = (TextView) findViewById(R.id.tv_about_us);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_latest = (TextView) findViewById(R.id.tv_latest);
        btn_unload = (Button) findViewById(R.id.btn_unload);
    }


    /**
     * Registered on every row in registerListeners; the base activity sees each click first, then
     * the view id picks the action.
     */
    private View.OnClickListener OnClicker = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SettingActivity.super.onClick(view);
            if (intent == null) {
                intent = new Intent();
            }
            switch (view.getId()) {
                case R.id.setting_change_account_rl:
                    intent.setClass(SettingActivity.this, SelBCompanyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_setpassword:
                    intent.setClass(mContext, ResetPasswordNewActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_saoyisao_rl:
                    intent.setClass(SettingActivity.this, CaptureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_changyongyu_rl:
                    intent.setClass(SettingActivity.this, ChatFastReplyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_clear_cache:
                    final AlertDialog dialog = new AlertDialog(mContext);
                    dialog.builder().setTitle("确定清除图片缓存?").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.toast(mContext, "图片缓存清除成功");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                // The braces scope a local Intent that shadows the shared field, so this case
                // leaves the field untouched.
                case R.id.tv_about_us: {
                    Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.rl_update:
                    // The handler was created on the main thread, so the update check runs there
                    // about 5 ms later, after this click handler has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mApp.getUpdateManager().checkForUpDate(true);
                        }
                    }, 5);
                    break;
                case R.id.btn_unload:
                    final AlertDialog alertDialog = new AlertDialog(SettingActivity.this);
                    alertDialog.builder().setTitle("确定要退出吗？").setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mApp.exitApp();
                            intent.setClass(mContext, MainTabActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the existing task's
                            // activities, so MainTabActivity becomes the task's only activity and
                            // Back cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }).show();
                    break;
            }
        }
    };
    private Handler handler = new Handler() {
	};

    private void registerListeners() {
        change_account_rl.setOnClickListener(OnClicker);
        resetPassword_rl.setOnClickListener(OnClicker);
        saoyisao_rl.setOnClickListener(OnClicker);
        changyongyu_rl.setOnClickListener(OnClicker);
        rl_update.setOnClickListener(OnClicker);
        btn_unload.setOnClickListener(OnClicker);
        rl_clear_cache.setOnClickListener(OnClicker);
        mTv_aboutUs.setOnClickListener(OnClicker);
    }


    /**
     * 检测升级状况
     */
    private void checkUploadState() {

        upgrade = mApp.getUpgrade();// 获取版本升级信息

        // With nothing cached, the installed version and the up-to-date label are shown. Worked
        // case: the first call has count 0, so it starts the task and sets count to 1. If the
        // request fails, onPostExecute calls back here with upgrade still null, and because count
        // is 1 no second request is made.
        if (upgrade == null) {
            tv_new.setText("当前版本V"+ Apn.version);
            tv_latest.setVisibility(View.VISIBLE);
            if(count == 0){
                new CheckVersionTask().execute();
                count++;
            }
        } else if (!StringUtils.isNullOrEmpty(upgrade.getNewVersionID())) {
            // Plain string equality, so any difference, such as a cached 2.1 against an installed
            // 2.0, is shown as an update; versions are not ordered.
            if (!Apn.version.equals(upgrade.getNewVersionID())) {
                tv_new.setVisibility(View.VISIBLE);
                tv_new.setText("更新至" + upgrade.getNewVersionID());
                UtilsLog.i("zhm", "newVersion===" + upgrade.getNewVersionID());
                UtilsLog.i("zhm", "Version===" + Apn.version);
                tv_latest.setVisibility(View.GONE);
            } else {
                tv_latest.setVisibility(View.VISIBLE);
                tv_new.setVisibility(View.GONE);
            }
        } else {
            tv_latest.setVisibility(View.VISIBLE);
            tv_new.setVisibility(View.GONE);
        }
    }

    class CheckVersionTask extends AsyncTask<Void, Void, UpgradeXml> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UpgradeXml doInBackground(Void... params) {
            // Stays null if the request throws or returns nothing, which onPostExecute treats as
            // no upgrade info.
            UpgradeXml upgrade = null;
            try {
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("os", "android");
                params2.put("sv", android.os.Build.VERSION.RELEASE);
                String version = Apn.version;
                // Falls back to the package's versionName when the static version is null or
                // empty.
                if (StringUtils.isNullOrEmpty(version)) {
                    Context c = SolviVoApplication.getSelf();
                    PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                    version = packageInfo.versionName;
                }
                params2.put("av", version);
                // The test flag only changes the name sent; both branches make the same request.
                if (UtilsLog.isTest) {
                    params2.put("an", "开发商工作台测试");//an	应用标识，如：开发商工作台
                    upgrade = HttpApi.getUpdateBeanByPullXml(params2, UpgradeXml.class);
                } else {
                    params2.put("an", "开发商工作台");//an	应用标识，如：开发商工作台
                    upgrade = HttpApi.getUpdateBeanByPullXml(params2, UpgradeXml.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return upgrade;
        }

        @Override
        protected void onPostExecute(UpgradeXml result) {

            // Copies the parsed fields into an Upgrade cached on the application, so later
            // checkUploadState calls skip the network request.
            if (result != null) {
                Upgrade upgrade = new Upgrade();
                upgrade.setIsUpgrade(result.getIsUpdate());
                upgrade.setNewVersionAddress(result.getUrl());
                upgrade.setNewVersionID(result.getNewVersion());
                SolviVoApplication.getSelf().setUpgrade(upgrade);
            }
            // Runs even for a null result so the labels are redrawn; count keeps it from starting
            // another task.
            checkUploadState();
        }
    }
}
