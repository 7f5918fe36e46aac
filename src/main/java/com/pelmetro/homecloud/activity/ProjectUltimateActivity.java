package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 项目终端: 旧首页和项目首页的功能格(code 4001)打开它, 不带参数。
 */
public class ProjectUltimateActivity extends BaseActivity {
}
