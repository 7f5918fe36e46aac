package com.pelmetro.homecloud.activity.xsjl.txy;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 天下云客户管理: 项目首页的功能格(code 10520102, 身份组 2003)打开它, 不带参数; 列表行用 TXY_CustomerManagerAdapter。
 */
public class TXY_CustomerManagerActivity extends BaseActivity {
}
