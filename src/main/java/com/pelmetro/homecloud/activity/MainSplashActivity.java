/*
 * Runs the launch splash: it measures the screen into UtilsVar and the screen preferences, fades
 * the logo in over three seconds, and decides where to go when the fade ends. Asset files are
 * initialised when the fade starts. A launcher shortcut is requested until the ok flag in the
 * ShortCut preferences is set, and only if the launcher's favorites show none. On the first run it
 * shows IntroductActivity; otherwise it opens MainTabActivity, after clearing stored user and
 * project data if the last login is older than 30 days. A still-valid user whose stored login
 * version matches Apn.version also gets the chat service started before the tab screen opens.
 */
package com.pelmetro.homecloud.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.service.ContactZxbService;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;
import com.umeng.analytics.MobclickAgent;

public class MainSplashActivity extends BaseActivity {
    /**
     * Reused for the MainTabActivity launch in every branch except the first-run one.
     */
    private Intent intent;
    ShareUtils share = new ShareUtils(mContext);
    /**
     * Stays null unless the login is still valid and the application returns a user; that decides
     * which branch runs after the fade.
     */
    private Userinfo userInfo = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences screenSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Apn.init();

        initUMeng();
        intent = new Intent();

        setContentView(R.layout.splash);

        // 获得屏幕宽高
        Display display = getWindowManager().getDefaultDisplay();
        mApp.setDisplay(display.getWidth(),display.getHeight());

        // 桌面快捷方式
        sharedPreferences = getSharedPreferences("ShortCut", MODE_PRIVATE);

        ImageView logoView = (ImageView) findViewById(R.id.iv_logo);

        // Metrics are read first; the older Display getters below are the fallback when either
        // dimension reads zero.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        UtilsVar.screenWidth = metric.widthPixels;
        UtilsVar.screenHeight = metric.heightPixels;
        UtilsVar.screendensityDpi = metric.densityDpi;

        if (UtilsVar.screenWidth == 0 || UtilsVar.screenHeight == 0) {
            UtilsVar.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            UtilsVar.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        // If the width is still zero after both sources, a fixed 640×800 size is used, so UtilsVar
        // does not keep a zero width from here on.
        if (UtilsVar.screenWidth == 0) {
            UtilsVar.screenWidth = 640;
            UtilsVar.screenHeight = 800;
        }
        UtilsLog.e("XFT_LOG", "屏幕分辨率信息        高度:" + UtilsVar.screenHeight + "  宽度:" + UtilsVar.screenWidth
                + "  屏幕密度:" + UtilsVar.screendensityDpi);

        // 存储屏幕宽高
        screenSharedPreferences = getSharedPreferences("screen", MODE_PRIVATE);
        // Saves the size so it can be read later from the screen preferences; commit writes
        // synchronously.
        SharedPreferences.Editor editor = screenSharedPreferences.edit();
        editor.putInt("screenHeight", UtilsVar.screenHeight);
        editor.putInt("screenWidth", UtilsVar.screenWidth);
        editor.commit();

        // The splash lasts for the 3000 ms fade from 10% to full opacity; navigation happens only
        // in onAnimationEnd.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Triggered as soon as the fade begins, before any navigation decision is made.
                SolviVoApplication.getSelf().getAssetsFileManager().initFile();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 已创建过快捷方式就不再创建
                Boolean ok = sharedPreferences.getBoolean("ok", false);
                // The stored flag is checked first, so the launcher query in IfaddShortCut runs
                // only until a shortcut has been requested once.
                if (ok == false && IfaddShortCut() == false) {
                    addShortCut();
                }
                // isFirstRun is cleared right after the intro starts, so the intro appears on that
                // one launch only.
                boolean isFirstRun = share.getBooleanForShare("appGuide", "isFirstRun");
                if (isFirstRun) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, IntroductActivity.class);
                    intent.putExtra("new_install", true);
                    MainSplashActivity.this.startActivityForAnima(intent);
                    share.setBooleanForShare("appGuide", "isFirstRun", false);
                    finish();
                } else {
                    String loginTime = share.getStringForShare("login", "logintime");
                    long loginTimeDiffer = 0;
                    // A missing login time leaves the difference at 0, which counts as still
                    // valid.
                    if (!StringUtils.isNullOrEmpty(loginTime))
                        loginTimeDiffer = System.currentTimeMillis() - Long.parseLong(loginTime);
                    // 登陆有效期为30天
                    if (loginTimeDiffer > 2592000000L) {
                        // 登陆有效期已过
                        share.clearShare("xft_userinfo");
                        // With userInfo left null, an expired login falls through to the plain
                        // MainTabActivity launch below. For example, a login 31 days ago gives
                        // 2,678,400,000 ms, which is above the limit of 2,592,000,000 ms (30 × 24
                        // × 3600 × 1000).
                        share.clearShare("xft_project");
                    } else {
                        userInfo = mApp.getUserInfo();
                    }

                    if (userInfo != null) {
                        String curVersion = Apn.version;
                        String oldVersion = share.getStringForShare("last_login_version", "version");
                        // Only a logged-in user whose last login version equals the running
                        // version takes the path that starts the chat service; the first launch
                        // after a version change goes to the else branch.
                        if (!StringUtils.isNullOrEmpty(oldVersion) && curVersion.equals(oldVersion)) {
                            mApp.startChatService(mContext);
                            SolviVoApplication.isActive = false;
                            intent.setClass(MainSplashActivity.this, MainTabActivity.class);
                            // project_auto is added only when the stored user has a non-empty
                            // NewCode.
                            if (mApp.getUserInfo()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo().NewCode)){
                                intent.putExtra("project_auto",1);
                            }
                            // This branch uses plain startActivity, while the other branches use
                            // startActivityForAnima.
                            startActivity(intent);
                            finish();
                        } else {
                            intent.setClass(MainSplashActivity.this, MainTabActivity.class);
                            startActivityForAnima(intent);
                            finish();
                        }
                    } else {
                        intent.setClass(MainSplashActivity.this, MainTabActivity.class);
                        startActivityForAnima(intent);
                        finish();
                    }
                }
            }
        });
        logoView.startAnimation(alphaAnimation);
        // ContactZxbService is started at once, independent of the fade and of which screen
        // follows.
        startService(new Intent(this, ContactZxbService.class));

    }

    /**
     * Turns off Umeng debug output and the automatic per-activity duration tracking.
     */
    private void initUMeng() {
        MobclickAgent.setDebugMode(false);
        // 关闭Activity自带的页面统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 创建桌面快捷
     */
    private void addShortCut() {
        // Asks the launcher, through its install broadcast, for a shortcut that carries the app
        // name and targets this splash activity.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
                R.mipmap.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // The shortcut relaunches this class as a MAIN/LAUNCHER entry, so tapping it goes through
        // the splash again.
        Intent respondIntent = new Intent(this, getClass());
        respondIntent.setAction(Intent.ACTION_MAIN);
        respondIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        respondIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        respondIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);
        // 发送广播
        sendBroadcast(shortcut);
        // Marked done right after sending, whether or not the launcher accepted the request, so
        // the shortcut is not requested again.
        sharedPreferences.edit().putBoolean("ok", true).commit();

    }

    /**
     * 是否已经已经有快捷图标,有:true;不有:false;
     */
    private boolean IfaddShortCut() {
        // Reports whether the launcher's favorites provider already holds an entry whose title is
        // the app name.
        boolean isInstallShortcut = false;
        final ContentResolver cr = getContentResolver();
        String AUTHORITY;
        // The provider authority depends on the platform level: below FROYO the older launcher
        // authority is used, otherwise launcher2.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
            AUTHORITY = "com.android.launcher.settings";
        } else {
            AUTHORITY = "com.android.launcher2.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        // The query matches the title exactly against app_name, and the result depends only on
        // whether any row comes back.
        Cursor c = cr.query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?",
                new String[]{getString(R.string.app_name)}, null);
        // A null cursor, such as from a launcher without this provider, counts as no shortcut. The
        // cursor is closed once its count is read.
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }
}
