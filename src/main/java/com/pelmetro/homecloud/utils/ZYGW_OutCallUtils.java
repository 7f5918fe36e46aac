package com.pelmetro.homecloud.utils;

public class ZYGW_OutCallUtils {
}
