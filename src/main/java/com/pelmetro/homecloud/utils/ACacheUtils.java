package com.pelmetro.homecloud.utils;

public class ACacheUtils {
}
