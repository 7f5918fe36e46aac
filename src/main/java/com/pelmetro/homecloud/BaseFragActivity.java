package com.pelmetro.homecloud;

public class BaseFragActivity extends android.support.v4.app.FragmentActivity {
}
