package com.pelmetro.homecloud.view.camera;

/**
 * 照片数据结构
 */
public class Pic {
    // 照片本地保存路径
    public String path;
}
