package com.calderel.telvivel.activity;

/**
 *更多
 */
public class ChatTransMoreActivity extends BaseActivity{
}
