package com.pelmetro.homecloud.adapter;

public class ZYGW_CustomerSelectAdapter {
}
