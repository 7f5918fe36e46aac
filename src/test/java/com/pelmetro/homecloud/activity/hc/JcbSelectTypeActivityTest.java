package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The category picker of the 建材宝 package form (its 品类, reached as in JcbSelectCityActivityTest): the
 * categories (refresh/homecloudbooth/getjccategory) are listed, the tapped one's position comes back
 * with result code 1 and its name shows in the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class JcbSelectTypeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void tappedCategoryIsReturned() {
        JcbProductBugActivity form = JcbSelectCityActivityTest.form();
        // 品类 answers with a toast until the categories have come
        HcLogin.waitFor(() -> {
            HSession.tap(form.findViewById(R.id.rl_product_detail_type));
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Intent pick = HcLogin.next(form);
        JcbSelectTypeActivity activity = HcLogin.open(JcbSelectTypeActivity.class, pick);
        ListView list = (ListView) shadowOf(activity).getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("selectTypePosition", -1));
        shadowOf(form).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("建材宝高级版", ((TextView) form.findViewById(R.id.tv_product_detail_type)).getText().toString());
    }
}
