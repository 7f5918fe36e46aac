/*
 * Shows the warranty-deposit certification page. Its single button records an analytics event
 * labelled with the app name and version, then opens ContactActivity.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.home.R;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;

public class AuthenticationZbjActivity extends BaseActivity {
    Button consultButton;//立即咨询
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.authentication_zbj);
        setTitle("质保金认证");
        setLeft1("返回");
        consultButton= (Button) findViewById(R.id.btn_consultation);
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument joins LogUtils.appName, LogUtils.appVersion and the page name
                // with hyphens, so events can be told apart by app version.
                EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-质保金认证", "点击","立即咨询");
                Intent intent=new Intent();
                intent.setClass(getApplicationContext(),ContactActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
