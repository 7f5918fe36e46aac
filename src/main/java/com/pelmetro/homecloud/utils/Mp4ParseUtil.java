package com.pelmetro.homecloud.utils;

public class Mp4ParseUtil {
}
