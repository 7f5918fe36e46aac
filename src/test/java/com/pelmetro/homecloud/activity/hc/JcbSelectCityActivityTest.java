package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 建材宝 city pick (the home's 天下优推建材 → 立即购买 → the package form's 城市, request 100): the
 * product's cities (productcenter/getCitiesByProductId), sorted by pinyin; the tapped one goes back as
 * selectCity (result 2) and shows in the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JcbSelectCityActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** hc_jcb (verified): 天下优推建材 opens its product page (flag 0), whose 立即购买 opens the package form. */
    static JcbProductBugActivity form() {
        HomeMainActivity home = HcLogin.home("hc_jcb", "hc_jcb123");
        TxytProductDetailActivity product = HcLogin.open(TxytProductDetailActivity.class, HcLogin.icon(home, "天下优推建材"));
        // 立即购买 and 城市 answer with a toast until the package (getPackageInfo) and the cities have come
        HcLogin.waitFor(() -> {
            HSession.tap(product.findViewById(R.id.ll_gotobuy));
            return shadowOf(product).peekNextStartedActivity() != null;
        });
        return HcLogin.open(JcbProductBugActivity.class, HcLogin.next(product));
    }

    @Test
    public void theTappedCityGoesBack() {
        JcbProductBugActivity form = form();
        HcLogin.waitFor(() -> {
            HSession.tap(form.findViewById(R.id.rl_product_detail_city));
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Intent pick = HcLogin.next(form);
        JcbSelectCityActivity activity = HcLogin.open(JcbSelectCityActivity.class, pick);
        ListView list = (ListView) activity.findViewById(R.id.lv_citylist);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_cityname)).getText().toString());

        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("selectCity"));
        shadowOf(form).receiveResult(pick, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("上海", ((TextView) form.findViewById(R.id.tv_product_detail_city)).getText().toString());
    }
}
