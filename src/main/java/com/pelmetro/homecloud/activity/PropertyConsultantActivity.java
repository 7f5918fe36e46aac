package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 置业顾问: 抢客户提醒(GrabDialogActivity, "抢客户"时带推送的 msgContent 为 "type")和项目首页
 * (ProjectHomeActivity, 带是否天下云为 "type")打开它。
 */
public class PropertyConsultantActivity extends BaseActivity {
}
