package com.calderel.telvivel.activity;

/**
 * 消息设置帮助: the help page (extras "chatCommonUrl", "chatTitle") in a web view.
 */
public class ChatSettingHelpWebActivity extends ChatCommonWebActivity {
}
