package com.pelmetro.homecloud.adapter;

public class ListDropDownAdapter {
}
