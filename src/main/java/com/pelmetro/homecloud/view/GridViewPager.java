package com.pelmetro.homecloud.view;

public class GridViewPager {
}
