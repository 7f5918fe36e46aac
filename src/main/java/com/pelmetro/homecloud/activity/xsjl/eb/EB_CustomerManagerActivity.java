package com.pelmetro.homecloud.activity.xsjl.eb;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 易宝客户管理: 项目首页的功能格(code 10520102, 身份组 2011)打开它, 不带参数; 列表行用 EB_CustomerManagerAdapter。
 */
public class EB_CustomerManagerActivity extends BaseActivity {
}
