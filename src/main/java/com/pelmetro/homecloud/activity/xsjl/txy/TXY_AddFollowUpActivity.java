package com.pelmetro.homecloud.activity.xsjl.txy;

import android.os.Bundle;

import com.pelmetro.homecloud.activity.hc.AddFollowUpActivity;

/**
 * 天下云客户: 写跟进。客户详情页(TXY_CustomerDetailsActivity)带 "CustomerID" 打开它。
 * 表单和提交同添加跟进(AddFollowUpActivity), 跟进记在这个客户上。
 */
public class TXY_AddFollowUpActivity extends AddFollowUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 添加跟进按 "orderId" 读跟进对象
        getIntent().putExtra("orderId", getIntent().getStringExtra("CustomerID"));
        super.onCreate(savedInstanceState);
    }
}
