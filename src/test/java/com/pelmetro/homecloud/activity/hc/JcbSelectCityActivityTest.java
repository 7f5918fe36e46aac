package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.JcbBuyProductCityInfo;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** HC's 建材宝 city pick (JcbProductBugActivity's city, request 100): the product's cities, sorted by pinyin; the tapped one goes back as selectCity (result 2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JcbSelectCityActivityTest {

    @Test
    public void theTappedCityGoesBack() {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as JcbProductBugActivity starts it with the cities its city API answered
        ArrayList<JcbBuyProductCityInfo.DataBean> cities = new ArrayList<>();
        for (String name : new String[] {"上海", "北京"}) {
            JcbBuyProductCityInfo.DataBean city = new JcbBuyProductCityInfo.DataBean();
            city.city = name;
            cities.add(city);
        }
        JcbSelectCityActivity activity = Robolectric.buildActivity(JcbSelectCityActivity.class,
                new Intent().putExtra("cityList", cities)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_citylist);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_cityname)).getText().toString());

        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("selectCity"));
    }
}
