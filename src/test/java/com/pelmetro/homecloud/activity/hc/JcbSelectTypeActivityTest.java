package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.JcbSelectTypeDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The category picker of JcbProductBugActivity: the tapped category's position comes back with result code 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JcbSelectTypeActivityTest {

    @Test
    public void tappedCategoryIsReturned() {
        ArrayList<JcbSelectTypeDataInfo> types = new ArrayList<>();
        for (String name : new String[]{"地板", "瓷砖"}) {
            JcbSelectTypeDataInfo info = new JcbSelectTypeDataInfo();
            info.productnameString = name;
            types.add(info);
        }
        Intent intent = new Intent().putExtra("typeList", types);
        JcbSelectTypeActivity activity = Robolectric.buildActivity(JcbSelectTypeActivity.class, intent).setup().get();
        ListView list = (ListView) shadowOf(activity).getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("selectTypePosition", -1));
    }
}
