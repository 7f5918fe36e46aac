package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * IM 聊天统计: 天下云页的统计行(FuncType 9)打开它, 带 "type"(int) 和 "from"(int 3)。
 */
public class IMChatStatisticsActivity extends BaseActivity {
}
