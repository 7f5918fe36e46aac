package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 选择公司的项目: 旧首页(HomeActivity)和项目首页(ProjectHomeActivity)的右上角、旧登录页(LoginActivity, 带 "from" 为 "login")打开它。
 */
public class SelProjOfCompanyActivity extends BaseActivity {
}
