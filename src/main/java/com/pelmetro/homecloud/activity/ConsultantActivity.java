package com.pelmetro.homecloud.activity;

/**
 * 置业顾问: 旧首页和项目首页的功能格(code 4005, 带 "title" 为功能名)打开它, 按置业顾问管理
 * (ConsultantManageActivity)列出项目的置业顾问。
 */
public class ConsultantActivity extends ConsultantManageActivity {
}
