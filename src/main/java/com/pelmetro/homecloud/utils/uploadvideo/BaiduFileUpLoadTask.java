package com.pelmetro.homecloud.utils.uploadvideo;

public class BaiduFileUpLoadTask {
}
