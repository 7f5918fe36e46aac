package com.pelmetro.homecloud.activity;

/**
 * 互动(企业认证)网页: 旧登录页(LoginActivity)在账号未认证时带 "url"(SolvivoConstants.URL_QYRZ)打开它,
 * 按网页页(BaseWebActivity)显示这个地址。
 */
public class InteractionActivity extends BaseWebActivity {
}
