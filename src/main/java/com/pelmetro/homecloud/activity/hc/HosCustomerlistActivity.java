/*
 * Hosts the customer list and tints the status bar. On first creation it places a
 * CustomerlistFragment into the layout's container. setBarStatus walks up to the outermost parent
 * activity and briefly marks its window translucent so the content root fits system windows. It
 * then swaps that flag for drawing the system bar background in the given color and passes the
 * icon style to BaseActivity's helpers. It must run after setContentView, because it reads the
 * first child of the content view.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.fragment.CustomerlistFragment;

/**
 * 客户列表
 */
public class HosCustomerlistActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hos_customerlist);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so replacing here as well would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.hos_customer_list_container_fl, new CustomerlistFragment()).commitAllowingStateLoss();
        }
        // Runs after setContentView because setBarStatus casts the content view's first child; the
        // color is ARGB with alpha 0xFF, so the bar is fully opaque.
        setBarStatus(false, 0xFF0875E7);// 沉浸式
    }

    /**
     * 沉浸式
     */
    public void setBarStatus(boolean isTranslucentStatus, int color) {
        // Below Lollipop the method returns without changes, since setStatusBarColor and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
            return;
        }
        if (!BaseActivity.isMiUi()) {// 原生和其它不是miui 的双色
            Activity activity = this;
            // Climbs to the outermost parent so the window that gets changed is the one on screen
            // when this activity is embedded in another.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup childView = (ViewGroup) content.getChildAt(0);
            childView.setFitsSystemWindows(true);
            childView.setClipToPadding(true);

            Window window = activity.getWindow();
            if (window == null) {
                window = getWindow();
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色及状态栏文字图标颜色
            window.setStatusBarColor(color);
            BaseActivity.setMIUIStatusBarLightMode(window, isTranslucentStatus);
            BaseActivity.setMeizuStatusBarDarkIcon(window, isTranslucentStatus);
            return;
        }
        // Reached only on MIUI; MIUI builds that fail isUpVersion(6) fall through and keep the
        // default bar.
        if (BaseActivity.isMiUi() && BaseActivity.isUpVersion(6)) {// miui 6.0以上
            Activity activity = this;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup childView = (ViewGroup) content.getChildAt(0);
            childView.setFitsSystemWindows(true);
            childView.setClipToPadding(true);
            Window window = activity.getWindow();
            if (window == null) {
                window = getWindow();
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色及状态栏文字图标颜色
            window.setStatusBarColor(color);
            BaseActivity.setMIUIStatusBarLightMode(window, isTranslucentStatus);
            BaseActivity.setMeizuStatusBarDarkIcon(window, isTranslucentStatus);
            return;
        }
    }

}
