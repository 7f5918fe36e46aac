package com.pelmetro.homecloud.activity.xsjl.eb;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 易宝客户详情: 易宝客户管理的列表行(EB_CustomerManagerAdapter)和置业顾问客户管理的易宝行(ZYGW_CustomerManagerAdapter, 另带 "from" 为 "from_zygw")打开它, 带 "keyID"。
 */
public class EB_CustomerDetailsActivity extends BaseActivity {
}
