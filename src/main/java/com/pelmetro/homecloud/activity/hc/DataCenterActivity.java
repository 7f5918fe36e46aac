/*
 * Shows the data-center screen: onCreate passes activity_data_center to setView and sets the
 * screen title.
 */
package com.pelmetro.homecloud.activity.hc;

import android.os.Bundle;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;

public class DataCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_data_center);
        setTitle("数据中心");
    }
}
