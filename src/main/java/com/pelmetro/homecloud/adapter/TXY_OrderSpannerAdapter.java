package com.pelmetro.homecloud.adapter;

public class TXY_OrderSpannerAdapter {
}
