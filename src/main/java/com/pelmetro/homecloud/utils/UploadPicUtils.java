package com.pelmetro.homecloud.utils;

public class UploadPicUtils {
}
