/*
 * Base activity that registers each instance with the application, reports resume and pause to
 * Umeng analytics, and offers two alternative layout wrappers. setView wraps a layout in
 * BaseLayout_zxb, whose header left and right taps go to overridable hooks; setBaseView wraps it
 * in BaseView with a Toolbar. The load* and UI_* helpers drive the loading, failure, empty and
 * success states of their wrapper, so the matching setter must run first. Touch dispatch swallows
 * taps on the loading overlay and, when enabled, hides the soft keyboard on taps outside the
 * focused EditText, and request parameter maps are built by VersionUtil.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.SolvivoConstants;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.BaseLayout_zxb;
import com.pelmetro.homecloud.view.BaseView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * activity基类
 */
public abstract class ZXBBaseActivity extends FinalActivity implements SolvivoConstants, View.OnClickListener {
    /**
     * Off by default; a subclass turns keyboard hiding on through isShouldHideInput(boolean).
     */
    private boolean isShouldHideInput = false;
    /**
     * onResume中无需执行OaUserIsValid的页面
     */
    private String activities = "MainSplashActivity,LoginActivity,OaLoginActivity";

    /**
     * mContext 可以添加其他Context对象
     */
    protected Context mContext = this;
    /**
     * Application
     */
    protected SolviVoApplication mApp = SolviVoApplication.getSelf();

    /**
     * AfinalHttpApi对象
     */
    protected AfinalHttpApi mHttpApi = AfinalHttpApi.getmHttpApi();

    /**
     * mVersionUtil对象
     */
    protected VersionUtil mVersionUtil = VersionUtil.getVersionUtilSelf();

    /**
     * setView加载的布局
     */
    protected BaseLayout_zxb baseLayout;

    /**
     * Set only by setBaseView. The UI_* helpers, setBaseTitle and getToolbar all dereference it.
     */
    protected BaseView baseView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN gets the extra handling; other actions go straight to the window and
        // then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // While the loading bar is visible, a down event inside the load page area is consumed
            // by returning true, so the views underneath never see the tap.
            if (baseLayout != null && baseLayout.pb.isShown()) {
                if (!isClickLoading(ev)) {
                    // The keyboard is hidden only when the flag is on and the focused view is an
                    // EditText that the touch falls outside of. Touches inside the field keep the
                    // keyboard open.
                    if (isShouldHideInput(v, ev) && isShouldHideInput) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                    return super.dispatchTouchEvent(ev);
                } else {
                    return true;
                }
            } else {
                if (isShouldHideInput(v, ev) && isShouldHideInput) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    private boolean isClickLoading(MotionEvent event) {
        if (baseLayout != null) {
            int[] leftTop = {0, 0};
            // 获取加载布局当前的location位置
            baseLayout.loadpage.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + baseLayout.loadpage.getHeight();
            int right = left + baseLayout.loadpage.getWidth();
            // Bounds are exclusive: for a page at left 0 with width 100, x = 0 and x = 100 both
            // count as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击加载中的布局
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // With no focused view, or one that is not an EditText, this returns false and the
        // keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected void isShouldHideInput(boolean isShouldHideInput) {
        this.isShouldHideInput = isShouldHideInput;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a parent activity, back is handed to the parent and consumed here, so this child
        // does not finish on its own.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (getParent() != null)) {
            getParent().onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载布局xml
     * 
     * @param layoutResId
     */
    protected void setView(int layoutResId) {
        // The inflated layout goes inside BaseLayout_zxb. The header's left and right rows route
        // to onClick, which calls the overridable handlers.
        baseLayout = new BaseLayout_zxb(this, layoutResId);
        setContentView(baseLayout);
        baseLayout.ll_header_left.setOnClickListener(this);
        baseLayout.ll_header_right.setOnClickListener(this);
    }



    protected void loadStart() {
        // These load-state helpers act on baseLayout and therefore need setView to have run first.
        baseLayout.loadStart();
    }

    protected void loadFailure(View.OnClickListener reloadListener) {
        baseLayout.loadFailure();
        // The reload row's listener is replaced on each failure call, so the last listener given
        // wins.
        baseLayout.ll_clickreload.setOnClickListener(reloadListener);
    }

    protected void loadSuccess() {
        baseLayout.loadSuccess();
    }


    protected void loadDataEmpty(String content, int id) {
        baseLayout.loadDataEmpty(content, id);
    }

    protected void setLoadPage(View v) {
        baseLayout.setLoadPage(v);
    }

    protected void closeLeft(boolean type) {
        // true hides the header's left row and false shows it.
        if (type) {
            baseLayout.ll_header_left.setVisibility(View.GONE);
        } else {
            baseLayout.ll_header_left.setVisibility(View.VISIBLE);
        }
    }

    protected void setRight1(String title) {
        baseLayout.setRight1(title);
    }

    protected void closeTitle() {
        baseLayout.closeTitle();
    }

    protected void setTitle(String title) {
        baseLayout.setTitle(title);
    }

    protected void setLeft1(String title) {
        baseLayout.setLeft1(title);
    }

    protected void setRightDrawable(Drawable drawable) {
        baseLayout.setRightDrawable(drawable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs only while mContext is still this activity. mApp.push registers the
        // instance with the application, and pull in onDestroy matches it.
        if (mContext == this) {
            super.onCreate(savedInstanceState);
        }
        if (mApp != null) {
            mApp.push(this);
        }
        UtilsLog.d("ZXBBaseActivity", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mApp != null) {
            mApp.pull(this);

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        // Every screen not named in activities runs the user check on each resume.
        if (!activities.contains(this.getClass().getSimpleName())) {
            OaUserIsValid();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_left:
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Looks up the top activity of the current task only to log its class name before
                // the left-header handler runs.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                UtilsLog.i("test", cn.getClassName());

                handleHeaderEventlift();
                break;

            case R.id.ll_header_right:
                handleHeaderEventRight1(baseLayout.ll_header_right);
                break;

            default:
                break;
        }
    }

    
    /**
     * 重写标题栏右面布局点击事件
     * 
     * @param item_right1
     */
    protected void handleHeaderEventRight1(View item_right1) {

    }

    /**
     * 重写标题栏左面布局点击事件
     */
    protected void handleHeaderEventlift() {
        // The default left-header action closes the screen; setBaseTitle routes toolbar navigation
        // here as well.
        finish();
    }

    /**
     * 
     * @param appVersion String
     * @param isGet boolean
     * @param method String api
     * @param parameter HashMap<String, String>
     * @param isJson boolean
     */
    protected Map<String, String> paramFactory(String appVersion, boolean isGet, String method,
            HashMap<String, String> parameter, boolean isJson) {
        // Delegates map building to VersionUtil.getMap with every argument passed through
        // unchanged.
        return mVersionUtil
                .getMap(appVersion, isGet, method, parameter, isJson);
    }

    protected Map<String, String> paramFactoryNew(String method,
                                               HashMap<String, String> parameter) {
        return mVersionUtil
                .getMapNew(method, parameter);
    }

    /**
     * 
     * @param appVersion String
     * @param method String api
     * @param parameter HashMap<String, String>
     */
    protected Map<String, String> paramFactory(String appVersion, String method,
            HashMap<String, String> parameter) {
        // Shortcut that always passes isGet and isJson as true.
        return mVersionUtil
                .getMap(appVersion, true, method, parameter, true);
    }

    protected void setBaseView(int layoutResId) {
        baseView = new BaseView(this, layoutResId);
        // This replaces any content set by setView, so only the baseView helpers apply afterwards.
        setContentView(baseView);
    }

    protected void setBaseView(View view) {
        baseView = new BaseView(this, view);
        setContentView(baseView);
    }

    protected void setBaseTitle(String title) {
        baseView.setBaseTitle(title);
        // The Toolbar becomes the support action bar with an up arrow, and its navigation tap
        // calls the same handler as the header's left row.
        setSupportActionBar(baseView.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        baseView.getToolbar().setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleHeaderEventlift();
                    }
                });
    }

    protected Toolbar getToolbar() {
        return baseView.getToolbar();
    }

    protected void UI_Start() {
        baseView.loadStart();
    }

    protected void UI_Failure(View.OnClickListener reloadListener) {
        baseView.loadFailure();
        baseView.getReloadView().setOnClickListener(reloadListener);
    }

    protected void UI_Success() {
        baseView.loadSuccess();
    }

    protected void UI_Empty(String content, int id) {
        baseView.loadDataEmpty(content, id);
    }

    private void OaUserIsValid() {
        // Only constructs a ShareUtils with mContext; any check happens inside that constructor.
        new ShareUtils(mContext);
    }

    /**
     * 登录安全级别弹出
     */
    private void OaUserAlert() {
        // Non-cancelable dialog whose one button dismisses it and calls mApp.exitApp().
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.solvivo_dialog_title)).setMessage
                (getString(R.string.oaUserContent))
                .setPositiveButton(getString(R.string.know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        mApp.exitApp();
                    }
                }).setCancelable(false);
        b.show();
    }
}
