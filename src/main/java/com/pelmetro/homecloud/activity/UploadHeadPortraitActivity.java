package com.pelmetro.homecloud.activity;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 上传头像: 我的资料页(MineInfoActivity)以请求码 100 打开它; 上传成功后置好会话的 PassportAvartar
 * 并返回 RESULT_OK, 资料页再从会话里读新头像。
 */
public class UploadHeadPortraitActivity extends BaseActivity {
}
