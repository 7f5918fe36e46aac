package com.pelmetro.homecloud.adapter;

public class BaseRecyclerViewAdapter {
}
