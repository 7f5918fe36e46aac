package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The ad city picker of WriteOrderActivity (request code CITYCODE): the bid cities of the ad group
 * (KFYAPI/OrderService/getCities.do) are listed, the current one ticked, and the tapped one comes
 * back as "webid"/"webname".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SelectCityActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theTappedCityIsReturned() throws Exception {
        // as WriteOrderActivity.GetCityListAsy opens it
        Intent intent = new Intent().putExtra("adGroupID", "55").putExtra("sDate", "2026-12-15")
                .putExtra("eDate", "2027-01-15").putExtra("webid", "2")
                .putExtra("time", "[2026/12/20, 2026/12/21]").putExtra("webname", "上海");
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_change_city);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        View shanghai = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, shanghai.findViewById(R.id.iv_change_city).getVisibility());
        View beijing = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, beijing.findViewById(R.id.iv_change_city).getVisibility());

        beijing.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1", shadow.getResultIntent().getStringExtra("webid"));
        assertEquals("北京", shadow.getResultIntent().getStringExtra("webname"));
        assertEquals(true, activity.isFinishing());
    }
}
