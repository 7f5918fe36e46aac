package com.pelmetro.homecloud.activity.xsjl.txy;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 天下云客户: 写跟进。客户详情页(TXY_CustomerDetailsActivity)带 "CustomerID" 打开它。
 */
public class TXY_AddFollowUpActivity extends BaseActivity {
}
