package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 项目概况: 旧首页和项目首页的功能格(code 4006, 身份组 1006)打开它, 不带参数。
 */
public class ProjectOverviewActivity extends BaseActivity {
}
